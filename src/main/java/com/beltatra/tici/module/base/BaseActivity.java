/*
 * Registers each screen on ActivityStack in onCreate and removes it in onDestroy. Subclasses call
 * initLayout once, which fixes the order setContentView, bindViews, initView, initData, so the
 * views exist before they are used. One LoadingDialog field is shared with MVPBaseActivity.
 */
package com.beltatra.tici.module.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.kit.core.widget.dialog.LoadingDialog;
import app.log.util.ActivityStack;

/**
 * Base of every screen: kept on the activity stack, laid out through initLayout, with a loading
 * dialog. MVPBaseActivity adds the presenter for the screens that have one.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public LoadingDialog loadingDialog;

    public abstract void bindViews();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing loading dialog before the window goes away.
        dismissLoading();
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Sets the layout, then binds the views, sets them up and loads the data, in that order.
     */
    public void initLayout(int layoutId) {
        setContentView(layoutId);
        bindViews();
        initView();
        initData();
    }

    public Dialog showLoading2(String message) {
        // Replaces any earlier dialog; the new one is returned unshown, so the caller must show
        // it.
        dismissLoading();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setIndicatorType(1);
        loadingDialog.setMessage(message);
        return loadingDialog;
    }

    public void dismissLoading() {
        // Calls dismiss only while the dialog is showing, so a null or hidden dialog is left
        // alone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
