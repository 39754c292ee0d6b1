/*
 * Shows the user's finance records in the paged list that PagedListFragment supplies. Refresh and
 * load-more requests go to FinanceDetailPresenter, and its loading state is shown on the inherited
 * swipe-refresh layout.
 */
package com.beltatra.tici.module.view.impl;

import android.os.Bundle;

import app.presenter.FinanceDetailPresenter;
import app.ui.contract.StateView;
import app.log.util.ToastUtil;

import com.beltatra.tici.module.base.PagedListFragment;

/**
 * Finance tab: the user's income and withdrawals, paged.
 */
public class FinanceDetailsFragment extends PagedListFragment<StateView, FinanceDetailPresenter> implements StateView {

    public static FinanceDetailsFragment newInstance(Bundle args) {
        FinanceDetailsFragment fragment = new FinanceDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public FinanceDetailPresenter createPresenter() {
        return new FinanceDetailPresenter();
    }

    @Override
    public void bindList() {
        // The presenter attaches its content to the inherited list before the title is set;
        // requireContext throws if the fragment is not attached.
        presenter.setupList(requireContext(), list);
        presenter.showDetailTitle();
    }

    @Override
    public void refresh() {
        presenter.refresh();
    }

    @Override
    public void loadMore() {
        presenter.loadNextPage();
    }

    @Override
    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void dismissLoading() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void setTitle(int resId) {
        // The title goes to the host activity, so an activity that overrides setTitle decides
        // where it appears.
        requireActivity().setTitle(resId);
    }

    @Override
    public void showToast(String text) {
        ToastUtil.show(text);
    }
}
