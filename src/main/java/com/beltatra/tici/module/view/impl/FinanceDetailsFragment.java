package com.beltatra.tici.module.view.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.presenter.FinanceDetailPresenter;
import app.ui.contract.StateView;
import app.log.util.ToastUtil;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.BaseFragment;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * Finance tab: the user's income and withdrawals, paged.
 */
public class FinanceDetailsFragment extends BaseFragment<StateView, FinanceDetailPresenter> implements StateView {

    public SwipeRefreshLayout refreshLayout;
    public SwipeRecyclerView list;
    public TextView emptyText;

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
        presenter.setupList(requireContext(), list);
        presenter.showDetailTitle();
    }

    @Override
    public void initData() {
        refreshLayout.setOnRefreshListener(() -> presenter.refresh());
        list.setLoadMoreListener(() -> presenter.loadNextPage());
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
    public void setLoadMoreEnabled(boolean hasMore) {
        list.loadMoreFinish(false, hasMore);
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
        requireActivity().setTitle(resId);
    }

    @Override
    public void showToast(String text) {
        ToastUtil.show(text);
    }
}
