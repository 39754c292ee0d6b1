/*
 * Shows the about and contact screen: logo images, version, Douyin and WeChat account texts, and
 * clickable user-agreement and privacy-policy links, all filled in through the ShareDialogView
 * methods. Taps on the account rows send the text currently shown to the presenter, and the update
 * row asks it to fetch the update config. The update flow then runs through dialogs built here,
 * whose buttons call back into the presenter. A progress dialog kept in loadingDialog2 is updated
 * by setDownloadProgress until dismissDownloadProgress drops it. Permission and activity-result
 * callbacks go to the presenter's storage-permission and install handlers.
 */
package com.beltatra.tici.module.view.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.presenter.AboutPresenter;
import app.ui.contract.ShareDialogView;
import app.log.util.ActivityStack;
import app.client.core.util.statusbar.StatusBarHelper;
import app.kit.core.widget.dialog.LoadingDialog;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.module.helper.SpannableHelper;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;

import java.util.List;

/**
 * describe: 联系作者
 */
public class ContactAuthorActivity
        extends MVPBaseActivity<ShareDialogView, AboutPresenter>
        implements ShareDialogView {

    public View statusBarView;
    public ImageButton backButton;
    public TextView titleView;
    public RelativeLayout rootLayout;
    public ImageView logoView;
    public ImageView textLogoView;
    public ImageView sloganView;
    public TextView versionView;
    public LinearLayout checkUpdateLayout;
    public LinearLayout douyinLayout;
    public TextView douyinText;
    public LinearLayout contactsLayout;
    public LinearLayout wxAccountLayout;
    public TextView wxAccountText;
    public TextView protocolText;

    /**
     * Download progress dialog. It is null when none is held, and setDownloadProgress then does
     * nothing.
     */
    public LoadingDialog loadingDialog2;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initLayout(R.layout.activity_contact_author);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes both the progress dialog and the alert dialog as the screen goes away.
        dismissDownloadProgress();
        dismissUpdateDialog();
    }

    @Override
    public void dismissDownloadProgress() {
        Dialog dialog = loadingDialog2;
        if (dialog != null) {
            if (dialog.isShowing()) {
                loadingDialog2.dismiss();
            }
            // The reference is cleared even if the dialog was already hidden. Later progress
            // updates are then ignored, and a second call does nothing.
            loadingDialog2 = null;
        }
    }

    @Override
    public void setLogo(int logoResId) {
        logoView.setImageResource(logoResId);
    }

    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    @Override
    public void dismissUpdateDialog() {
        // Closes the alert dialog; it does not close loadingDialog2.
        dismissAlertDialog();
    }

    @Override
    public Activity getViewActivity() {
        return this;
    }

    @Override
    public void setDownloadProgress(int percentage) {
        // Progress and percent get the same value. Updates that arrive before showDownloadProgress
        // or after dismissal are dropped.
        if (loadingDialog2 != null) {
            loadingDialog2.setProgress(percentage);
            loadingDialog2.setPercent(percentage);
        }
    }

    @Override
    public void showDownloadProgress(String content, int align, int type) {
        // A new dialog is built on each call and replaces the stored one.
        loadingDialog2 = new LoadingDialog(this);
        loadingDialog2.setMessage(content);
        // 弹窗位置
        loadingDialog2.setStyle(align);
        // The type argument is used as the starting progress and percent.
        loadingDialog2.setProgress(type);
        loadingDialog2.setPercent(type);
        // 显示类型
        loadingDialog2.setIndicatorType(0);
        loadingDialog2.show();
    }

    @Override
    public void initView() {
        presenter.showAboutInfo();

        // The two lambdas become the click actions of the agreement part and the policy part of
        // the text, in that order.
        SpannableString spannableString = SpannableHelper.getInstance().buildUserAgreementText(view -> {
            onUserAgreementClick(view);
        }, view -> {
            onPrivacyPolicyClick(view);
        });
        protocolText.setText(spannableString);
        // LinkMovementMethod is what makes clickable spans in a TextView respond to taps.
        protocolText.setMovementMethod(new LinkMovementMethod());
    }

    private void onPrivacyPolicyClick(View view) {
        Intent intent = new Intent(this, ProtocolsActivity.class);
        // The privacy-policy link passes type 1; the agreement link passes 0.
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void onUserAgreementClick(View view) {
        Intent intent = new Intent(this, ProtocolsActivity.class);
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    @Override
    public void setSplashSlogan(int titleResId) {
        sloganView.setImageResource(titleResId);
    }

    @Override
    public void setSplashLogo(int textLogoResId) {
        textLogoView.setImageResource(textLogoResId);
    }

    @Override
    public void setVersionName(String versionName) {
        versionView.setText(versionName);
    }

    @Override
    public void showTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this::onBackClick);
        douyinLayout.setOnClickListener(this::onDouyinClick);
        wxAccountLayout.setOnClickListener(this::onWxAccountClick);
        // onContactsClick is attached to the check-update row and fetches the update config.
        // contactsLayout is only shown or hidden through setContactVisibility.
        checkUpdateLayout.setOnClickListener(this::onContactsClick);
    }

    @Override
    public AboutPresenter createPresenter() {
        return new AboutPresenter();
    }

    @Override
    public void bindViews() {
        statusBarView = findViewById(R.id.v_status_bar);
        backButton = findViewById(R.id.ibt_left);
        titleView = findViewById(R.id.tv_title);
        rootLayout = findViewById(R.id.rl_root);
        logoView = findViewById(R.id.iv_logo);
        textLogoView = findViewById(R.id.iv_text_logo);
        sloganView = findViewById(R.id.iv_slogan);
        versionView = findViewById(R.id.tv_version);
        checkUpdateLayout = findViewById(R.id.ll_check_update);
        douyinLayout = findViewById(R.id.ll_dou_yin);
        douyinText = findViewById(R.id.tv_douyin);
        wxAccountLayout = findViewById(R.id.ll_wx_account);
        wxAccountText = findViewById(R.id.tv_wx_account);
        contactsLayout = findViewById(R.id.ll_contacts);
        protocolText = findViewById(R.id.tv_protocol);


        StatusBarHelper.setStatusBarAlpha(this, 0.0f);
        StatusBarHelper.setStatusBarView(this, statusBarView);
        // Light status bar mode gives dark status icons, readable on the white root set below. The
        // back arrow and title are switched to black to match.
        StatusBarHelper.setStatusBarLightMode(getWindow(), true);

        rootLayout.setBackgroundResource(R.color.white);

        backButton.setImageResource(R.drawable.arrow_back_black);
        titleView.setTextColor(Color.BLACK);
        // A transparent highlight removes the coloured flash on tapped links.
        protocolText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the presenter's install-result handler.
        presenter.onInstallResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onPermissionRationale(int requestCode, List<String> perms) {
        // Rationale, grant and forced denial each go to a storage-permission handler in the
        // presenter.
        presenter.onStoragePermissionDenied(requestCode, perms);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        presenter.onStoragePermissionGranted(requestCode, perms);
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
        presenter.onStoragePermissionDeniedForced(requestCode, deniedPermissions);
    }

    @Override
    public void showUpdateDialog(String title, String content, String top, String bottom, String copyContent, boolean exit) {
        CustomAlertDialog dialog = showAlertDialog(title, content);
        dialog.setMessageGravity(Gravity.START);
        // The positive button closes the alert and, when exit is true, exits the whole app. The
        // negative button requests the storage permission. copyContent is not used.
        dialog.setPositiveButton(top, (view) -> onDialogConfirmClick(exit, view));
        dialog.setNegativeButton(bottom, (view) -> onDialogDismissClick(view));
        dialog.show();
    }

    @Override
    public void showNetworkTipsDialog(String title, String message, String top, String bottom, String copyText, boolean complete) {
        CustomAlertDialog dialog = showAlertDialog(title, message);
        // The positive button exits the app only when complete is true; otherwise it runs nothing
        // here. The negative button passes copyText and complete to presenter.startUpdate.
        dialog.setPositiveButton(top, (view) -> {
            if (complete) {
                ActivityStack.exitApp();
            }
        });
        dialog.setNegativeButton(bottom, (view) -> onCopyClick(copyText, complete, view));
        dialog.setCancelable(true);
        dialog.show();
    }


    @Override
    public void showPermissionDialog(String title, String message, String positive, String negative, int requestCode) {
        CustomAlertDialog dialog;
        dialog = showAlertDialog(title, message);
        dialog.setCancelable(true);
        // The positive button calls onPermissionDialogCancel and the negative button calls
        // requestInstallPermission, both with requestCode.
        dialog.setPositiveButton(positive, (view) -> onDialogPositiveClick(requestCode, view));
        dialog.setNegativeButton(negative, (view) -> onDialogNegativeClick(requestCode, view));
        dialog.show();
    }

    @Override
    public void showSettingDialog(String title, String message, String positive, String negative, int requestCode) {
        CustomAlertDialog dialog;
        dialog = showAlertDialog(title, message);
        dialog.setCancelable(true);
        // Shares its negative action with showPermissionDialog. Only the positive button differs,
        // calling onSettingDialogCancel.
        dialog.setPositiveButton(positive, (view) -> onDialogActionClick(requestCode, view));
        dialog.setNegativeButton(negative, (view) -> onDialogNegativeClick(requestCode, view));
        dialog.show();
    }

    @Override
    public void setDouyinAccount(int douyinTextRes) {
        douyinText.setText(douyinTextRes);
    }

    @Override
    public void setWechatAccount(int accountTextRes) {
        wxAccountText.setText(accountTextRes);
    }

    @Override
    public void setContactVisibility(int contactsVisible) {
        contactsLayout.setVisibility(contactsVisible);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onDouyinClick(View view) {
        // Sends the account text as currently displayed, so the presenter opens whatever
        // setDouyinAccount last set. onWxAccountClick does the same with the WeChat text.
        presenter.openDouyin(this, douyinText.getText().toString());
    }

    private void onWxAccountClick(View view) {
        presenter.openWechat(this, wxAccountText.getText().toString());
    }

    private void onContactsClick(View view) {
        presenter.fetchUpdateConfig(this);
    }

    private void onDialogNegativeClick(int positivePosition, View view) {
        presenter.requestInstallPermission(positivePosition);
    }

    private void onDialogPositiveClick(int negativePosition, View view) {
        presenter.onPermissionDialogCancel(negativePosition);
    }

    private void onDialogDismissClick(View view) {
        presenter.requestStoragePermission();
    }

    private void onDialogConfirmClick(boolean exit, View view) {
        dismissUpdateDialog();
        if (exit) {
            ActivityStack.exitApp();
        }
    }

    private void onCopyClick(String copy, boolean complete, View view) {
        presenter.startUpdate(this, copy, complete);
    }

    private void onDialogActionClick(int position, View view) {
        // 去下载
        presenter.onSettingDialogCancel(position);
    }
}
