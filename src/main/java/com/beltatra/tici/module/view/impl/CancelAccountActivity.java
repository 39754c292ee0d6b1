/*
 * Account cancellation screen with a presenter-set title, a back button and a confirm button.
 * Confirm asks the presenter to show its confirmation. In showConfirmDialog, the positive button
 * starts the cancellation and the negative button only closes the dialog.
 */
package com.beltatra.tici.module.view.impl;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.presenter.CancelAccountPresenter;
import app.ui.contract.IntentView;
import app.client.core.util.statusbar.StatusBarHelper;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;

/**
 * describe: 注销账号
 */
public class CancelAccountActivity
        extends MVPBaseActivity<IntentView, CancelAccountPresenter>
        implements IntentView {


    public View statusBarView;
    public ImageButton backButton;
    public TextView titleView;
    public Button confirmButton;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initLayout(R.layout.activity_cancel_account);
    }

    @Override
    public void showLoading() {
        // Shows the base activity's shared loading dialog. Nothing in this class hides it.
        getLoadingDialog().show();
    }

    @Override
    public void finishView() {
        finish();
    }


    @Override
    public void initView() {
        presenter.showCancelTitle();
    }

    @Override
    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this::onBackClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    @Override
    public CancelAccountPresenter createPresenter() {
        return new CancelAccountPresenter();
    }

    @Override
    public void bindViews() {
        statusBarView = findViewById(R.id.v_status_bar);
        backButton = findViewById(R.id.ibt_left);
        titleView = findViewById(R.id.tv_title);
        confirmButton = findViewById(R.id.btn_confirm);

        // The status bar is made fully transparent, and the black statusBarView stands in for it.
        statusBarView.setBackgroundResource(R.color.black);
        StatusBarHelper.setStatusBarAlpha(this, 0.0f);
        StatusBarHelper.setStatusBarView(this, statusBarView);
    }

    @Override
    public void startActivity(Intent intent, Class<?> clazz) {
        // The given intent is reused, so any extras already on it are kept; only its target
        // component is replaced.
        intent.setComponent(new ComponentName(this, clazz));
        startActivity(intent);
    }

    @Override
    public void showConfirmDialog(String content, String title, int msgRes, int btnRes) {
        CustomAlertDialog dialog;
        dialog = showAlertDialogWithStyle(content, title, CustomAlertDialog.DISPLAY.CUSTOM_IOS);
        dialog.setCancelable(true);
        // The negative button only dismisses. Only the positive button reaches startCancellation.
        dialog.setNegativeButton(msgRes, (view) -> dialog.dismiss());
        dialog.setPositiveButton(btnRes, this::onCancelClick);
        dialog.show();
    }

    private void onConfirmClick(View view) {
        // 确认注销
        presenter.showCancelConfirm();
    }

    private void onBackClick(View view) {
        finish2();
    }

    private void onCancelClick(View view) {
        // 销毁账号
        presenter.startCancellation();
    }
}
