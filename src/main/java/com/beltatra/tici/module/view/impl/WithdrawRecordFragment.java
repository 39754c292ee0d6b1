package com.beltatra.tici.module.view.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.presenter.OrderRecordPresenter;
import app.ui.contract.ToggleStateView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.BaseFragment;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * Orders tab: the user's membership orders, paged.
 */
public class WithdrawRecordFragment extends BaseFragment<ToggleStateView, OrderRecordPresenter> implements ToggleStateView {

    public SwipeRefreshLayout refreshLayout;
    public SwipeRecyclerView list;
    public TextView emptyText;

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
        presenter.bindOrderList(requireContext(), list);
    }

    @Override
    public void initData() {
        refreshLayout.setOnRefreshListener(() -> presenter.refreshOrders());
        list.setLoadMoreListener(() -> presenter.loadMore());
        presenter.refreshOrders();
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
    public void setLoadMoreEnabled(boolean hasMore) {
        list.loadMoreFinish(false, hasMore);
    }
}
