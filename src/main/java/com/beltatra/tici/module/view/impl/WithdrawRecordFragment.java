/*
 * Paged list fragment whose base class supplies the list and the bind, refresh and load-more
 * hooks. This subclass only forwards those hooks to OrderRecordPresenter, which binds the orders
 * to the list and fetches the pages.
 */
package com.beltatra.tici.module.view.impl;

import android.os.Bundle;

import app.presenter.OrderRecordPresenter;
import app.ui.contract.ToggleStateView;

import com.beltatra.tici.module.base.PagedListFragment;

/**
 * Orders tab: the user's membership orders, paged.
 */
public class WithdrawRecordFragment extends PagedListFragment<ToggleStateView, OrderRecordPresenter> implements ToggleStateView {

    public static WithdrawRecordFragment newInstance(Bundle args) {
        WithdrawRecordFragment fragment = new WithdrawRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public OrderRecordPresenter createPresenter() {
        return new OrderRecordPresenter();
    }

    @Override
    public void bindList() {
        // requireContext throws if the fragment is detached when the base class binds the list.
        presenter.bindOrderList(requireContext(), list);
    }

    @Override
    public void refresh() {
        presenter.refreshOrders();
    }

    @Override
    public void loadMore() {
        presenter.loadMore();
    }
}
