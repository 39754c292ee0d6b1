/*
 * Shows the account header of the mine tab and routes the account, membership, money, sharing,
 * help and logout actions to MinePresenter. User info is requested on every resume and on
 * pull-to-refresh. The presenter answers through the FragmentView callbacks, which write the
 * phone, user id, membership, money, reward badge, portrait and version, and end the refresh after
 * a delay. Storage permission results and activity results, which MainActivity forwards to its
 * page fragments, go to the presenter, which may ask for the retry or settings dialogs below.
 */
package com.beltatra.tici.module.view.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.client.core.module.image.ImageLoader;
import app.log.util.ToastUtil;
import app.presenter.MinePresenter;
import app.ui.contract.FragmentView;
import app.ui.dialog.ShareDialog;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.BaseFragment;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;

import java.util.List;

/**
 * Mine tab: the account header and the entries to the account, membership, money and help screens.
 */
public class MineFragment extends BaseFragment<FragmentView, MinePresenter> implements FragmentView {

    public SwipeRefreshLayout refreshLayout;
    public TextView titleText, versionText, phoneText, vipText, userIdText, moneyText, rewardText, rewardBadgeText;
    public ImageView portraitImage;
    public Button upgradeButton;
    public View moneyEntries;

    public static MineFragment newInstance(Bundle args) {
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public MinePresenter createPresenter() {
        return new MinePresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void bindViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        titleText = findViewById(R.id.tv_title);
        versionText = findViewById(R.id.tv_version);
        portraitImage = findViewById(R.id.iv_portrait);
        phoneText = findViewById(R.id.tv_phone);
        vipText = findViewById(R.id.tv_vip);
        userIdText = findViewById(R.id.tv_user_id);
        moneyText = findViewById(R.id.tv_money);
        rewardText = findViewById(R.id.tv_reward);
        rewardBadgeText = findViewById(R.id.tv_reward_badge);
        upgradeButton = findViewById(R.id.btn_upgrade);
        moneyEntries = findViewById(R.id.ll_money_entries);
    }

    @Override
    public void initView() {
        presenter.loadVersionInfo();
        // Requested here only, whereas user info is asked for on every resume.
        presenter.checkChannelUpdate();
    }

    @Override
    public void initData() {
        // Pull-to-refresh asks for the same data as onResume; the spinner is stopped only by
        // setTabIndex.
        refreshLayout.setOnRefreshListener(() -> presenter.requestUserInfo());
        upgradeButton.setOnClickListener(v -> presenter.openUpgradeMemberPage());
        findViewById(R.id.tv_alter_password).setOnClickListener(v -> presenter.openAlterPasswordPage());
        findViewById(R.id.tv_security_setting).setOnClickListener(v -> presenter.openSecuritySettingPage());
        findViewById(R.id.tv_promotion).setOnClickListener(v -> presenter.openPromotionPage());
        findViewById(R.id.tv_order_finance).setOnClickListener(v -> presenter.openOrderFinancePage());
        findViewById(R.id.tv_withdraw).setOnClickListener(v -> presenter.openWithdrawPreviewPage());
        findViewById(R.id.tv_share).setOnClickListener(v -> showShareDialog());
        // getActivity may be null while the fragment is detached; the presenter receives it as is.
        findViewById(R.id.tv_use_course).setOnClickListener(v -> presenter.openUseCoursePage(getActivity()));
        findViewById(R.id.tv_feedback).setOnClickListener(v -> presenter.openFeedbackPage());
        findViewById(R.id.tv_contact).setOnClickListener(v -> presenter.openContactAuthorPage());
        findViewById(R.id.tv_exit_login).setOnClickListener(v -> presenter.showExitLoginDialog());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header is refreshed each time this fragment comes back to
        // the foreground.
        presenter.requestUserInfo();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super, so the presenter stops receiving events before the fragment
        // is torn down.
        presenter.unregisterEventBus();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached both from MainActivity.handleActivityResult and by the framework for this
        // fragment's own requests.
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        presenter.onStoragePermissionGranted(requestCode, perms);
    }

    @Override
    public void onPermissionRationale(int requestCode, List<String> perms) {
        presenter.onStorageRationale(requestCode, perms);
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        presenter.onStoragePermissionDenied(requestCode, perms);
    }

    public final void showShareDialog() {
        ShareDialog dialog = new ShareDialog(requireContext());
        // The share tips come from the presenter; the chosen item's position goes back to share,
        // and cancelling does nothing.
        dialog.setTips(presenter.getAutoCueShareTips());
        dialog.setOnShareListener(new ShareDialog.OnShareListener() {
            @Override
            public void onItemClick(View v, int position) {
                // requireContext throws if the fragment is detached by the time an item is tapped.
                presenter.share(requireContext(), position);
            }

            @Override
            public void onCancel(View v) {
            }
        });
        dialog.show();
    }

    /**
     * The storage permission was refused: ask again.
     */
    @Override
    public void showContent(String title, String message, String cancel, String open, int requestCode) {
        CustomAlertDialog dialog = showAlertDialog(title, message);
        dialog.setPositiveButton(open, v -> presenter.checkStoragePermission());
        dialog.setNegativeButton(cancel, v -> presenter.onPermissionCancelled(requestCode));
        dialog.show();
    }

    /**
     * The exit-login confirmation.
     */
    @Override
    public void showTabs(int message, int cancel, int confirm) {
        CustomAlertDialog dialog = showAlertDialog(getString(R.string.remind), getString(message));
        // Confirming logs out, and cancel only closes the dialog; all three ids are string
        // resources resolved here.
        dialog.setPositiveButton(getString(confirm), v -> presenter.logout());
        dialog.setNegativeButton(getString(cancel), v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void showNotice(String versionText) {
        // this. is needed because the parameter shadows the versionText field.
        this.versionText.setText(versionText);
    }

    /**
     * The store-review build: the money entries are hidden.
     */
    @Override
    public void scrollToTop() {
        // GONE removes the money rows from the layout; reload shows them again.
        moneyEntries.setVisibility(View.GONE);
    }

    @Override
    public void reload() {
        moneyEntries.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBadge(String badge, int visibility) {
        rewardBadgeText.setText(badge);
        // visibility is a View constant such as View.VISIBLE or View.GONE, passed straight
        // through.
        rewardBadgeText.setVisibility(visibility);
    }

    @Override
    public void navigateTo(Class<?> clazz) {
        // Starts the class with a plain intent and no extras.
        startActivity(new Intent(requireContext(), clazz));
    }

    @Override
    public void showTip(String reward) {
        rewardText.setText(reward);
    }

    @Override
    public void showMessageRes(int resId) {
        titleText.setText(resId);
    }

    @Override
    public void startActivityFor(Intent intent, Class<?> clazz) {
        startActivity(intent, clazz);
    }

    @Override
    public void setTitle(String money) {
        moneyText.setText(money);
    }

    @Override
    public void setHint(String phone) {
        phoneText.setText(phone);
    }

    @Override
    public void setIcon(String url, int placeholder, int radius) {
        // The same placeholder serves both drawable arguments.
        ImageLoader.getInstance().load(portraitImage, portraitImage, url, placeholder, placeholder);
    }

    @Override
    public void setLabel(String vipDesc, boolean valid) {
        vipText.setText(vipDesc);
        // The enabled state is set from valid on every call, so a true after a false enables the
        // view again.
        vipText.setEnabled(valid);
    }

    @Override
    public void setSubtitle(String userId) {
        userIdText.setText(userId);
    }

    /**
     * The storage permission was refused for good: offer the settings.
     */
    @Override
    public void shareContent(String title, String message, String cancel, String toSetting, int requestCode) {
        CustomAlertDialog dialog = showAlertDialog(title, message);
        dialog.setPositiveButton(toSetting, v -> presenter.onSettingsRequestResult(requestCode));
        dialog.setNegativeButton(cancel, v -> presenter.onSettingsDismissed(requestCode));
        dialog.show();
    }

    @Override
    public void setVisible(boolean visible) {
        upgradeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBackground(int drawableRes) {
        upgradeButton.setBackgroundResource(drawableRes);
    }

    /**
     * Ends the pull-to-refresh after the given delay in milliseconds.
     */
    @Override
    public void setTabIndex(int delay) {
        // Posted on the layout, so a delay of 500 ends the spinner half a second later on the UI
        // thread, and 0 ends it on the next message.
        refreshLayout.postDelayed(() -> refreshLayout.setRefreshing(false), delay);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void showToastRes(int resId) {
        ToastUtil.show(resId);
    }
}
