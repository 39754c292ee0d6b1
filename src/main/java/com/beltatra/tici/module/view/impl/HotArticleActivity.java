/*
 * Runs a keyword search in which the history list shows first. A search closes the keyboard and
 * passes the trimmed text to ArticleSearchPresenter, and showResultPage then swaps the history for
 * the paged result list. Pull-to-refresh and load-more both go to the presenter, which reports
 * back through finishRefresh, finishLoadMore, setNoMoreData and the dialogs. Both lists get their
 * layout managers before the presenter binds its content to them in initView.
 */
package com.beltatra.tici.module.view.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.lib.ui.input.KeyboardUtils;
import app.presenter.ArticleSearchPresenter;
import app.ui.contract.ConfirmView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * Hot article search: keyword history, paged video results, and a result's text taken from its
 * audio.
 */
public class HotArticleActivity extends MVPBaseActivity<ConfirmView, ArticleSearchPresenter> implements ConfirmView {

    public ImageButton backButton;
    public EditText searchEdit;
    public TextView searchText;
    public RecyclerView historyList;
    public View resultPage;
    public SwipeRefreshLayout refreshLayout;
    public SwipeRecyclerView resultList;

    @Override
    public ArticleSearchPresenter createPresenter() {
        return new ArticleSearchPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_hot_article);
    }

    @Override
    public void bindViews() {
        backButton = findViewById(R.id.ibt_left);
        searchEdit = findViewById(R.id.et_search);
        searchText = findViewById(R.id.tv_search);
        historyList = findViewById(R.id.rv_histories);
        resultPage = findViewById(R.id.ll_results);
        refreshLayout = findViewById(R.id.refresh_layout);
        resultList = findViewById(R.id.rv_results);
    }

    @Override
    public void initView() {
        historyList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setLayoutManager(new LinearLayoutManager(this));
        // Turns on the SwipeRecyclerView load-more footer; the listener set in initData answers
        // its requests.
        resultList.useDefaultLoadMore();
        presenter.initSearch();
        presenter.bindHistoryList(this, historyList);
        presenter.bindResultList(this, resultList);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(v -> finish());
        searchText.setOnClickListener(v -> {
            hideSoftInput();
            presenter.performSearch(searchEdit.getText().toString().trim());
        });
        refreshLayout.setOnRefreshListener(() -> presenter.refreshResults());
        resultList.setLoadMoreListener(() -> presenter.loadNextPage());
    }

    @Override
    public void showConfirmDialog(String title, String message, int negativeResId, int positiveResId) {
        // The positive button depends on the text it carries. With R.string.i_know it only closes
        // the dialog; with any other text it opens UpgradeMemberActivity. A negativeResId of -1
        // means no negative button, so (-1, R.string.i_know) gives a single button that dismisses.
        CustomAlertDialog dialog = showAlertDialog(title, message);
        if (positiveResId == R.string.i_know) {
            dialog.setPositiveButton(getString(positiveResId), v -> dialog.dismiss());
        } else {
            dialog.setPositiveButton(getString(positiveResId), v -> startActivity(new Intent(), UpgradeMemberActivity.class));
        }
        if (negativeResId != -1) dialog.setNegativeButton(getString(negativeResId), v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void finishLoadMore(boolean success) {
        // Only a failure is passed on, reported as not empty with more still to load; on success
        // nothing is done here.
        if (!success) resultList.loadMoreFinish(false, true);
    }

    @Override
    public void finishRefresh(boolean success) {
        // The spinner stops whatever the outcome.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void hideSoftInput() {
        KeyboardUtils.hideKeyboard(this, searchEdit);
    }

    @Override
    public void openVideo(String videoId) {
        try {
            // The id is appended to a fixed web address and opened with a view intent. Any
            // exception from startActivity, such as no app able to handle the intent, is printed
            // and the screen stays open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.douyin.com/video/" + videoId)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        resultList.setAutoLoadMore(enabled);
    }

    @Override
    public void setNoMoreData(boolean noMore) {
        // The second argument is the inverse of noMore, so noMore = true reports no further pages
        // and false keeps load-more available.
        resultList.loadMoreFinish(false, !noMore);
    }

    @Override
    public void setSearchText(String text) {
        searchEdit.setText(text);
    }

    @Override
    public void showLoading(int resId) {
        showProgressDialog(resId);
    }

    @Override
    public void showProgressDialog(int resId) {
        // The returned dialog is not used. The next two lines read the inherited loadingDialog
        // field, so this call must come before them.
        getLoadingDialog();
        loadingDialog.setMessage(getString(resId));
        loadingDialog.show();
    }

    @Override
    public void showResultPage() {
        historyList.setVisibility(View.GONE);
        resultPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void startRefresh() {
        // The spinner is shown by code, because setRefreshing does not fire the refresh listener,
        // so the presenter is then asked directly.
        refreshLayout.setRefreshing(true);
        presenter.refreshResults();
    }

    @Override
    public void updateLoadingText(String text) {
        // Does nothing until a loading dialog exists, so text sent before showProgressDialog is
        // dropped.
        if (loadingDialog != null) loadingDialog.setMessage(text);
    }
}
