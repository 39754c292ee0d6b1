/*
 * Runs the list's load cycle. initView sets a vertical layout and the default load-more footer,
 * then lets bindList attach the adapter. initData wires pull-to-refresh and load-more to the
 * abstract refresh and loadMore, then starts the first refresh. Subclasses report back through the
 * finish and show methods.
 */
package com.beltatra.tici.module.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.core.WeakHolder;

import com.beltatra.tici.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * A tab that lists pages from the server: pull to refresh, load more, and an empty view.
 */
public abstract class PagedListFragment<V, P extends WeakHolder<V>> extends BaseFragment<V, P> {

    public SwipeRefreshLayout refreshLayout;
    public SwipeRecyclerView list;
    public TextView emptyText;

    /** The presenter sets its adapter on the list. */
    public abstract void bindList();

    public abstract void refresh();

    public abstract void loadMore();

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
        bindList();
    }

    @Override
    public void initData() {
        refreshLayout.setOnRefreshListener(this::refresh);
        list.setLoadMoreListener(this::loadMore);
        // The first load runs once per view creation, after the adapter is in place.
        refresh();
    }

    public void finishLoadMore(boolean success) {
        // A success changes nothing here; a failure ends the load-more with data present and more
        // still available.
        if (!success) list.loadMoreFinish(false, true);
    }

    public void finishRefresh(boolean success) {
        // Stops the spinner whether or not the refresh succeeded.
        refreshLayout.setRefreshing(false);
    }

    public void showContent() {
        list.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    public void showEmpty() {
        list.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    /** Whether the server holds more pages. */
    public void setLoadMoreEnabled(boolean hasMore) {
        list.loadMoreFinish(false, hasMore);
    }
}
