/*
 * Tools tab fragment. It binds the title, a flashlight button and the tools list, and lets
 * ToolsPresenter fill the title and the list. Flashlight taps, settings results and permission
 * answers all go to the presenter. The presenter reaches back through DialogView to change the
 * flash icon, set the title, get the host activity, or show a dialog that either asks again for
 * the camera permission or reports the refusal. releaseFlashlight runs in onDestroy, so the light
 * is freed together with the fragment.
 */
package com.beltatra.tici.module.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.presenter.ToolsPresenter;
import app.ui.contract.DialogView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.BaseFragment;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;

import java.util.List;

/**
 * Tools tab: the tools grid and the strobe flashlight.
 */
public class ToolsFragment extends BaseFragment<DialogView, ToolsPresenter> implements DialogView {

    public TextView titleText;
    public ImageButton flashlightButton;
    public RecyclerView toolsList;

    /**
     * Sets the arguments before the fragment is attached; args may be null.
     */
    public static ToolsFragment newInstance(Bundle args) {
        ToolsFragment fragment = new ToolsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ToolsPresenter createPresenter() {
        return new ToolsPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tools;
    }

    @Override
    public void bindViews() {
        titleText = findViewById(R.id.tv_title);
        flashlightButton = findViewById(R.id.ibt_flashlight);
        toolsList = findViewById(R.id.rv_tools);
    }

    @Override
    public void initView() {
        presenter.setToolbarTitle();
        // requireContext throws if the fragment is not attached, so this must run while it is
        // attached.
        presenter.setupRecyclerView(requireContext(), toolsList);
    }

    @Override
    public void initData() {
        // The fragment itself goes to the presenter as the host for the flashlight toggle.
        flashlightButton.setOnClickListener(v -> presenter.toggleFlashlight(this));
    }

    @Override
    public void onDestroy() {
        presenter.releaseFlashlight();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code; any filtering is left to the
        // presenter.
        presenter.onSettingsResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        presenter.onPermissionGranted(requestCode, perms);
    }

    @Override
    public void onPermissionRationale(int requestCode, List<String> perms) {
        presenter.onPermissionsDenied(requestCode, perms);
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        presenter.showPermissionRationale(requestCode, perms);
    }

    @Override
    public Activity getHostActivity() {
        // getActivity returns null while the fragment is detached, so callers may receive null.
        return getActivity();
    }

    @Override
    public void setFlashIcon(int resId) {
        flashlightButton.setImageResource(resId);
    }

    @Override
    public void showSettingDialog(String title, String message, String cancel, String toSetting, int requestCode) {
        CustomAlertDialog dialog = showAlertDialog(title, message);
        // Both buttons carry the original requestCode back, so the presenter can tell which
        // request this dialog answered.
        dialog.setPositiveButton(toSetting, v -> presenter.requestCameraPermission(requestCode));
        dialog.setNegativeButton(cancel, v -> presenter.onCameraPermissionDenied(requestCode));
        dialog.show();
    }

    @Override
    public void showTitle(int resId) {
        titleText.setText(resId);
    }
}
