/*
 * Collects a feedback text and hands it to FeedbackPresenter, which drives the screen back through
 * the EmptyView callbacks: a loading dialog, the title, toasts and closing the page. The views are
 * looked up in bindViews, and initView and initData then use them.
 */
package com.beltatra.tici.module.view.impl;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.log.util.ToastUtil;
import app.presenter.FeedbackPresenter;
import app.ui.contract.EmptyView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

/**
 * Feedback: a text sent to the backend.
 */
public class FeedbackActivity extends MVPBaseActivity<EmptyView, FeedbackPresenter> implements EmptyView {

    public ImageButton backButton;
    public TextView titleText;
    public EditText contentEdit;
    public Button submitButton;

    @Override
    public FeedbackPresenter createPresenter() {
        return new FeedbackPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_feedback);
    }

    @Override
    public void bindViews() {
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        contentEdit = findViewById(R.id.et_content);
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    public void initView() {
        // The title is expected to come back through setTitle, which writes to titleText, so this
        // relies on bindViews having run first.
        presenter.showFeedbackTitle();
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(v -> finish());
        // Whitespace at both ends is trimmed before the text is passed on, so an input of only
        // spaces reaches the presenter as an empty string.
        submitButton.setOnClickListener(v -> presenter.submitFeedback(contentEdit.getText().toString().trim()));
    }

    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    @Override
    public void closePage() {
        finish();
    }

    /**
     * Overrides the Activity title setter, so the title lands in the layout's own title view
     * rather than the window title.
     */
    @Override
    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    @Override
    public void showToast(String text) {
        ToastUtil.show(text);
    }
}
