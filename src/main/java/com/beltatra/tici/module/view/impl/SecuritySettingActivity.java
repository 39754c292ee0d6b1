/*
 * Account security screen acting as the view for SecurityPresenter. It binds the header, the two
 * entry rows and the logout button, then sends every tap to the presenter. The presenter answers
 * through the SecurityView methods: it sets the title, chooses whether the cancellation row shows,
 * opens screens and asks for logout confirmation. The presenter joins the event bus in initView
 * and leaves it in onDestroy, so those two calls must stay paired. Logout itself runs only from
 * the confirm dialog's positive button.
 */
package com.beltatra.tici.module.view.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.client.core.util.statusbar.StatusBarHelper;
import app.presenter.SecurityPresenter;
import app.ui.contract.SecurityView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;

/**
 * Account security: change the bound phone, cancel the account, log out.
 */
public class SecuritySettingActivity extends MVPBaseActivity<SecurityView, SecurityPresenter> implements SecurityView {

    public View statusBar;
    public ImageButton backButton;
    public TextView titleText;
    public TextView alterPhoneText;
    public TextView cancelAccountText;
    public Button logoutButton;

    @Override
    public SecurityPresenter createPresenter() {
        return new SecurityPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_security_setting);
    }

    @Override
    public void onDestroy() {
        // Pairs with registerEventBus in initView; removing either call leaves the registration
        // unbalanced.
        presenter.unregisterEventBus();
        super.onDestroy();
    }

    @Override
    public void bindViews() {
        statusBar = findViewById(R.id.v_status_bar);
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        alterPhoneText = findViewById(R.id.tv_alter_phone);
        cancelAccountText = findViewById(R.id.tv_cancel_account);
        logoutButton = findViewById(R.id.btn_logout);
        // Makes the status bar fully transparent, hands the statusBar view to the helper and turns
        // on light mode for the window, so the header can sit under the bar.
        StatusBarHelper.setStatusBarAlpha(this, 0f);
        StatusBarHelper.setStatusBarView(this, statusBar);
        StatusBarHelper.setStatusBarLightMode(getWindow(), true);
    }

    @Override
    public void initView() {
        // Registration comes first, so the presenter is already on the bus when checkChannel runs.
        presenter.registerEventBus();
        presenter.checkChannel();
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(v -> finish());
        alterPhoneText.setOnClickListener(v -> presenter.openAlterPhone());
        cancelAccountText.setOnClickListener(v -> presenter.openCancelAccount());
        logoutButton.setOnClickListener(v -> presenter.showExitLoginDialog());
    }

    @Override
    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    /** Store-review builds show the account cancellation entry. */
    @Override
    public void showReviewItems() {
        cancelAccountText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNormalItems() {
        // GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
        cancelAccountText.setVisibility(View.GONE);
    }

    @Override
    public void showConfirmDialog(int messageRes, int cancelRes, int confirmRes) {
        // The title is always R.string.remind; only the message and the button labels vary between
        // calls.
        CustomAlertDialog dialog = showAlertDialogWithStyle(getString(R.string.remind), getString(messageRes),
                CustomAlertDialog.DISPLAY.CUSTOM_IOS);
        // Dismiss-on-click lets the empty negative listener still close the dialog; only the
        // positive button reaches presenter.logout.
        dialog.setDismissOnClick(true);
        dialog.setNegativeButton(cancelRes, v -> { });
        dialog.setPositiveButton(confirmRes, v -> presenter.logout());
        dialog.show();
    }

    @Override
    public void openActivity(Class<?> cls) {
        // Starts the given screen class with no extras.
        startActivity(new Intent(this, cls));
    }
}
