/*
 * Sales tab of the orders and finance pager: a paged list whose refresh and load-more hooks from
 * PagedListFragment go straight to SalesManagerPresenter. The presenter sets the adapter on the
 * inherited list, and what it reports about further pages turns load-more on or off.
 */
package com.beltatra.tici.module.view.impl;

import android.os.Bundle;

import app.presenter.SalesManagerPresenter;
import app.ui.contract.NavigationView;

import com.beltatra.tici.module.base.PagedListFragment;

/**
 * Sales tab: the users the user has brought in, paged.
 */
public class SalesManagerFragment extends PagedListFragment<NavigationView, SalesManagerPresenter> implements NavigationView {

    public static SalesManagerFragment newInstance(Bundle args) {
        SalesManagerFragment fragment = new SalesManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public SalesManagerPresenter createPresenter() {
        return new SalesManagerPresenter();
    }

    @Override
    public void bindList() {
        presenter.setupAdapter(requireContext(), list);
        presenter.sendAutoCue();
    }

    @Override
    public void refresh() {
        presenter.refresh();
    }

    @Override
    public void loadMore() {
        presenter.loadMore();
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // Once hasMore is false, load-more stays off until a later call turns it back on.
        setLoadMoreEnabled(hasMore);
    }
}
