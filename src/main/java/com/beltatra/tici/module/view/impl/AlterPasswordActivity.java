/*
 * Change-password screen in the app's MVP setup. This activity only shows views and forwards
 * input; ChangePasswordPresenter decides the title and checks the entries. The presenter calls
 * back through setTitle, showLoading and finish2. initData attaches listeners to fields that
 * bindViews fills, so bindViews has to run first. A tap on the submit button reads the three
 * password fields and passes the raw text to the presenter.
 */
package com.beltatra.tici.module.view.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.presenter.ChangePasswordPresenter;
import app.ui.contract.LoadingView;
import app.client.core.util.statusbar.StatusBarHelper;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

public class AlterPasswordActivity extends MVPBaseActivity<LoadingView, ChangePasswordPresenter> implements LoadingView {

    public View statusBar;
    public ImageButton backButton;
    public TextView titleText;
    public EditText oldPasswordEdit;
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;
    public Button alterButton;

    @Override
    public ChangePasswordPresenter createPresenter() {
        return new ChangePasswordPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_alter_password);
    }

    @Override
    public void bindViews() {
        // All views are looked up once here, and every later method uses these fields instead of
        // calling findViewById again.
        statusBar = findViewById(R.id.v_status_bar);
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        oldPasswordEdit = findViewById(R.id.et_old_password);
        newPasswordEdit = findViewById(R.id.et_new_password);
        confirmPasswordEdit = findViewById(R.id.et_confirm_password);
        alterButton = findViewById(R.id.btn_alter);

        // Gives the placeholder view a black background, sets the system status bar alpha to 0 and
        // passes the placeholder to StatusBarHelper. The same three steps appear on each screen.
        statusBar.setBackgroundResource(R.color.black);
        StatusBarHelper.setStatusBarAlpha(this, 0f);
        StatusBarHelper.setStatusBarView(this, statusBar);
    }

    @Override
    public void initView() {
        // The title is not set here: the presenter picks it and calls back setTitle.
        presenter.initTitle();
    }

    @Override
    public void setTitle(int titleResId) {
        titleText.setText(titleResId);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this::onBackButtonClick);
        alterButton.setOnClickListener(this::onAlterClick);
    }

    @Override
    public void finish2() {
        finish();
    }

    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    /**
     * 处理返回按钮点击事件
     */
    private void onBackButtonClick(View v) {
        finish();
    }

    /**
     * 处理提交按钮点击事件
     */
    private void onAlterClick(View v) {
        submitAlterPassword();
    }

    /**
     * 提交修改密码请求
     */
    public final void submitAlterPassword() {
        // The text is read exactly as typed, with no trimming. Empty fields arrive as empty
        // strings, and every check is left to the presenter.
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        
        // 交给Presenter处理
        presenter.validateAndChangePassword(oldPassword, newPassword, confirmPassword);
    }
}
