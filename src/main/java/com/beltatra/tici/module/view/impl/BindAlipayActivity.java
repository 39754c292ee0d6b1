/*
 * Screen for binding an Alipay account, where the user enters an account and a name.
 * BindAlipayPresenter reads the launching Intent in initView to decide the bind type. It then
 * calls back to set the title and confirm-button label, to open other screens, to report success
 * and to close. The bind button sends both raw strings to the presenter. A successful bind only
 * sets RESULT_OK, and the caller receives it once the activity finishes, through back or finish2.
 */
package com.beltatra.tici.module.view.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.presenter.BindAlipayPresenter;
import app.ui.contract.PermissionView;
import app.client.core.util.statusbar.StatusBarHelper;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

public class BindAlipayActivity extends MVPBaseActivity<PermissionView, BindAlipayPresenter> implements PermissionView {

    public View statusBar;
    public ImageButton backButton;
    public TextView titleText;
    public EditText accountEdit;
    public EditText nameEdit;
    public Button bindButton;

    @Override
    public BindAlipayPresenter createPresenter() {
        return new BindAlipayPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_bind_alipay);
    }

    @Override
    public void bindViews() {
        statusBar = findViewById(R.id.v_status_bar);
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        accountEdit = findViewById(R.id.et_account);
        nameEdit = findViewById(R.id.et_name);
        bindButton = findViewById(R.id.btn_bind);

        // Same status-bar setup as the other screens, but here the background is set after the
        // helper calls.
        StatusBarHelper.setStatusBarAlpha(this, 0f);
        StatusBarHelper.setStatusBarView(this, statusBar);
        statusBar.setBackgroundResource(R.color.black);
    }

    @Override
    public void initView() {
        // The Intent is passed whole, so the presenter picks out whatever extras it needs.
        presenter.initBindType(getIntent());
    }

    @Override
    public void setTitle(int titleResId) {
        titleText.setText(titleResId);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this::onBackButtonClick);
        bindButton.setOnClickListener(this::onBindClick);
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
        finish2();
    }

    /**
     * 处理绑定按钮点击事件
     */
    private void onBindClick(View v) {
        submitBind();
    }

    /**
     * 提交绑定请求
     */
    public final void submitBind() {
        // Both values are read untrimmed, so an empty field reaches the presenter as an empty
        // string.
        String account = accountEdit.getText().toString();
        String name = nameEdit.getText().toString();
        
        // 交给Presenter处理
        presenter.bindAlipay(account, name);
    }
    
    @Override
    public void onBindSuccess() {
        // Records the result but leaves the screen open. The caller only sees RESULT_OK after a
        // later finish.
        setResult(RESULT_OK);
    }
    
    @Override
    public void setConfirmText(int resId) {
        // Changes the bind button's label, which lets the presenter adjust the wording to the bind
        // type.
        bindButton.setText(resId);
    }
    
    @Override
    public void openActivity(Class<?> activityClass) {
        // Starts the given screen with no extras and no result request. This activity stays on the
        // back stack under it.
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }
}
