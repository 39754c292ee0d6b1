/*
 * Gives each fragment a presenter, attached in onCreate and cleared in onDestroy, and a root view
 * inflated from getLayoutId. It then runs the bind, set-up and load steps in onViewCreated. It
 * also keeps one alert dialog and one loading dialog per fragment and shows toasts. Permission
 * results go through PermissionHelper to three empty hooks that subclasses can override.
 */
package com.beltatra.tici.module.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.beltatra.tici.widgets.dialog.CustomAlertDialog;

import java.util.List;

import app.api.core.WeakHolder;
import app.kit.core.widget.dialog.LoadingDialog;
import lib.permission.PermissionHelper;

/**
 * Base of the app's tab and page fragments: creates the presenter and attaches this fragment to
 * it, inflates getLayoutId() and then binds, sets up and loads like the screens do.
 */
public abstract class BaseFragment<V, P extends WeakHolder<V>> extends Fragment implements PermissionHelper.ResultHandler {

    public P presenter;
    public View rootView;
    public CustomAlertDialog alertDialog;
    public LoadingDialog loadingDialog;

    public abstract P createPresenter();

    public abstract int getLayoutId();

    public abstract void bindViews();

    public abstract void initView();

    public abstract void initData();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // This is an unchecked cast, so a subclass must itself implement V, or the presenter gets
        // an object of the wrong type.
        presenter.setReference((V) this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so bindViews can look up children through rootView.
        bindViews();
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        dismissAlertDialog();
        // Detaches the presenter from this fragment before the fragment itself is destroyed.
        presenter.clear();
        super.onDestroy();
    }

    /**
     * Searches rootView only, so it works from onCreateView on; before that, rootView is null.
     */
    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    public CustomAlertDialog showAlertDialog(String title, String message) {
        // Only one alert dialog exists at a time: a showing one is dismissed before the field is
        // replaced. requireContext throws when the fragment is detached, and the new dialog comes
        // back unshown.
        dismissAlertDialog();
        alertDialog = new CustomAlertDialog(requireContext(), CustomAlertDialog.DISPLAY.CUSTOM_THEME);
        alertDialog.setTitleText(title);
        alertDialog.setMessage(message);
        return alertDialog;
    }

    public void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void startActivity(Intent intent, Class<?> cls) {
        intent.setClass(requireContext(), cls);
        startActivity(intent);
    }

    public void showMessage(String message) {
        // Skips the toast when the fragment is detached instead of throwing.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void setResultCode(int resId) {
        showMessage(resId);
    }

    public void showLoading() {
        // The dialog is created once and reused, so repeated calls show the same dialog.
        if (loadingDialog == null) loadingDialog = new LoadingDialog(requireContext());
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * Finishes the host activity, which closes every fragment in it.
     */
    public void finish() {
        requireActivity().finish();
    }

    public void finish2() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the results to PermissionHelper together with the fragment's own rationale check.
        PermissionHelper.dispatchResult(this, requestCode, permissions, grantResults, this::shouldShowRequestPermissionRationale);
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
