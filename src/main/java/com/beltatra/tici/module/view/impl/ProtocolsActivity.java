/*
 * Shows the user agreement or the privacy policy. PolicyPresenter reads from the intent which one
 * to show and sets the title and text through the MessageView methods. The status bar is made
 * transparent with dark icons, and the statusBar view is handed to StatusBarHelper.
 */
package com.beltatra.tici.module.view.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.client.core.util.statusbar.StatusBarHelper;
import app.presenter.PolicyPresenter;
import app.ui.contract.MessageView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

/**
 * The user agreement (type 0) or the privacy policy (type 1).
 */
public class ProtocolsActivity extends MVPBaseActivity<MessageView, PolicyPresenter> implements MessageView {

    public View statusBar;
    public ImageButton backButton;
    public TextView titleText;
    public TextView contentText;

    @Override
    public PolicyPresenter createPresenter() {
        return new PolicyPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_protocols);
    }

    @Override
    public void bindViews() {
        statusBar = findViewById(R.id.v_status_bar);
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content);
        // Done in bindViews because it needs the statusBar view found just above; alpha 0 makes
        // the bar transparent, and light mode requests dark status icons.
        StatusBarHelper.setStatusBarAlpha(this, 0f);
        StatusBarHelper.setStatusBarView(this, statusBar);
        StatusBarHelper.setStatusBarLightMode(getWindow(), true);
    }

    @Override
    public void initView() {
        presenter.loadContent(getIntent());
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(v -> finish());
    }

    /**
     * This also overrides Activity.setTitle(int), so any call to it fills the header text view
     * instead of setting the window title.
     */
    @Override
    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    @Override
    public void setContent(String text) {
        contentText.setText(text);
    }
}
