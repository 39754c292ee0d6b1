package com.beltatra.tici.module.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.kit.core.widget.dialog.LoadingDialog;
import app.log.util.ActivityStack;

/**
 * Base of the screens without a presenter: initLayout and a loading dialog.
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
        dismissLoading();
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    public void initLayout(int layoutId) {
        setContentView(layoutId);
        bindViews();
        initView();
        initData();
    }

    public Dialog showLoading2(String message) {
        dismissLoading();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setIndicatorType(1);
        loadingDialog.setMessage(message);
        return loadingDialog;
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
