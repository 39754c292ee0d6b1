/*
 * Handles sign-up and password reset on one form. RegisterPresenter reads the mode from the
 * intent, sets the header, and shows or hides the repeat-password field. The captcha button asks
 * the presenter to send an SMS code to the typed phone number, after which the presenter starts
 * the countdown here. Submit reads all four fields at click time and passes them to the presenter
 * to check and send. On success the screen opens MainActivity, reports RESULT_OK to its caller and
 * closes.
 */
package com.beltatra.tici.module.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.client.core.util.statusbar.StatusBarHelper;
import app.log.util.CaptchaTimer;
import app.presenter.RegisterPresenter;
import app.ui.contract.DownloadView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

/**
 * Registers a phone with an SMS code and a password (type 0), or sets a new password with an SMS
 * code (type 1).
 */
public class RegisterAndRetrieveActivity extends MVPBaseActivity<DownloadView, RegisterPresenter> implements DownloadView {

    public View statusBar;
    public ImageButton backButton;
    public TextView titleText;
    public EditText phoneEdit;
    public EditText captchaEdit;
    public Button captchaButton;
    public EditText passwordEdit;
    public EditText repeatPasswordEdit;
    public Button submitButton;
    /**
     * Replaced by a new CaptchaTimer each time startCountdown runs.
     */
    public CaptchaTimer countDownTimer;

    @Override
    public RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_register_and_retrieve);
    }

    @Override
    public void bindViews() {
        statusBar = findViewById(R.id.v_status_bar);
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        phoneEdit = findViewById(R.id.et_phone);
        captchaEdit = findViewById(R.id.et_captcha);
        captchaButton = findViewById(R.id.btn_captcha);
        passwordEdit = findViewById(R.id.et_password);
        repeatPasswordEdit = findViewById(R.id.et_repeat_password);
        submitButton = findViewById(R.id.btn_submit);
        StatusBarHelper.setStatusBarAlpha(this, 0f);
        StatusBarHelper.setStatusBarView(this, statusBar);
        StatusBarHelper.setStatusBarLightMode(getWindow(), true);
    }

    @Override
    public void initView() {
        presenter.initMode(getIntent());
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(v -> finish());
        captchaButton.setOnClickListener(v -> presenter.sendCaptcha(phoneEdit.getText().toString()));
        // All four fields are read at tap time, so the repeat-password text is passed even in
        // reset mode, where its field is hidden.
        submitButton.setOnClickListener(v -> presenter.validateAndSubmit(phoneEdit.getText().toString(),
                captchaEdit.getText().toString(), passwordEdit.getText().toString(),
                repeatPasswordEdit.getText().toString()));
    }

    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    @Override
    public void onRegisterSuccess() {
        // setResult comes before finish because a result only reaches the caller if it is set
        // before the activity finishes; the caller gets RESULT_OK while MainActivity opens on top.
        startActivity(new Intent(this, MainActivity.class));
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void setHeaderTitle(int resId) {
        titleText.setText(resId);
    }

    @Override
    public void showRegisterLayout() {
        repeatPasswordEdit.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetrieveLayout() {
        repeatPasswordEdit.setVisibility(View.GONE);
    }

    @Override
    public void startCountdown(long millis, int resId) {
        // Each call creates a fresh timer bound to captchaButton that runs for millis
        // milliseconds.
        countDownTimer = new CaptchaTimer(captchaButton, millis, resId);
        countDownTimer.start();
    }
}
