/*
 * Adds a presenter to BaseActivity. It is created and attached right after BaseActivity.onCreate
 * and cleared before BaseActivity.onDestroy, so it exists for the rest of a subclass's onCreate
 * after the super call. The class also keeps one alert dialog and a lazily made loading dialog,
 * and shows toasts through ToastUtil. Activity and permission results are forwarded to overridable
 * hooks.
 */
package com.beltatra.tici.module.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.beltatra.tici.widgets.dialog.CustomAlertDialog;

import java.util.List;

import app.api.core.WeakHolder;
import app.kit.core.widget.dialog.LoadingDialog;
import app.log.util.ToastUtil;
import lib.permission.PermissionHelper;

/**
 * Base of the app's screens: creates the presenter and attaches this screen to it, and gives the
 * dialogs, messages and hooks the screens share; the layout and the activity stack are
 * BaseActivity's.
 */
public abstract class MVPBaseActivity<V, P extends WeakHolder<V>> extends BaseActivity implements PermissionHelper.ResultHandler {

    public P presenter;
    public CustomAlertDialog alertDialog;

    public abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // This is an unchecked cast, so the subclass must implement V. Subclasses call initLayout
        // after super.onCreate, so initData can already use the presenter.
        presenter.setReference((V) this);
    }

    @Override
    public void onDestroy() {
        dismissAlertDialog();
        // Runs before super.onDestroy, so the presenter is detached before the loading dialog is
        // dismissed and the screen leaves the stack.
        presenter.clear();
        super.onDestroy();
    }

    public Dialog getLoadingDialog() {
        // The dialog is made once and reused, unlike showLoading2, which always builds a new one;
        // it is returned unshown.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setIndicatorType(1);
        }
        return loadingDialog;
    }

    public void hideLoading() {
        dismissLoading();
    }

    public CustomAlertDialog showAlertDialog(String title, String message) {
        return showAlertDialogWithStyle(title, message, CustomAlertDialog.DISPLAY.CUSTOM_THEME);
    }

    public CustomAlertDialog showAlertDialogWithStyle(String title, String message, CustomAlertDialog.DISPLAY display) {
        // Only one alert dialog exists at a time: a showing one is dismissed and the field
        // replaced, and the new dialog is returned unshown.
        dismissAlertDialog();
        alertDialog = new CustomAlertDialog(this, display);
        alertDialog.setTitleText(title);
        alertDialog.setMessage(message);
        return alertDialog;
    }

    public void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void closeView() {
        finish();
    }

    public void finish2() {
        finish();
    }

    public void startActivity(Intent intent, Class<?> cls) {
        intent.setClass(this, cls);
        startActivity(intent);
    }

    /** Callable from any thread: the toast is shown on the main thread. */
    public void showMessage(String message) {
        ToastUtil.show(message);
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void showToast(int resId) {
        showMessage(resId);
    }

    /**
     * The presenters hand a string resource here to be shown as a message.
     */
    public void setResultCode(int resId) {
        showMessage(resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Subclasses override handleActivityResult instead of onActivityResult, which already
        // calls super.
        handleActivityResult(requestCode, resultCode, data);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Calls super first, then hands the results to PermissionHelper with ActivityCompat's
        // rationale check for this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.dispatchResult(this, requestCode, permissions, grantResults,
                permission -> ActivityCompat.shouldShowRequestPermissionRationale(this, permission));
    }

    /**
     * These hooks are empty; a subclass overrides only the ones it needs.
     */
    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionRationale(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
    }
}
