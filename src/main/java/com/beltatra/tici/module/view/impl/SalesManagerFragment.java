package com.beltatra.tici.module.view.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.presenter.SalesManagerPresenter;
import app.ui.contract.NavigationView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.BaseFragment;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * Sales tab: the users the user has brought in, paged.
 */
public class SalesManagerFragment extends BaseFragment<NavigationView, SalesManagerPresenter> implements NavigationView {

    public SwipeRefreshLayout refreshLayout;
    public SwipeRecyclerView list;
    public TextView emptyText;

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
    public int getLayoutId() {
        return R.layout.fragment_paged_list;
    }

    @Override
    public void bindViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        list = findViewById(R.id.rv_list);
        emptyText = findViewById(R.id.tv_empty);
    }

    @Override
    public void initView() {
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.useDefaultLoadMore();
        presenter.setupAdapter(requireContext(), list);
        presenter.sendAutoCue();
    }

    @Override
    public void initData() {
        refreshLayout.setOnRefreshListener(() -> presenter.refresh());
        list.setLoadMoreListener(() -> presenter.loadMore());
        presenter.refresh();
    }

    @Override
    public void finishLoadMore(boolean success) {
        if (!success) list.loadMoreFinish(false, true);
    }

    @Override
    public void finishRefresh(boolean success) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showContent() {
        list.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        list.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setHasMore(boolean hasMore) {
        list.loadMoreFinish(false, hasMore);
    }
}
