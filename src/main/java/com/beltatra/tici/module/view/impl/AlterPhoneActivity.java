/*
 * Change-phone-number screen with a captcha step. AlterPhonePresenter does all validation and
 * sending, and it calls this view back through setTitle, showLoading, finish2 and startCountdown.
 * Tapping the captcha button sends whatever phone text is in the field at that moment. The
 * presenter can then start a CaptchaTimer tied to the captcha button. At startup initView asks the
 * presenter to restore the captcha countdown, which can call startCountdown before the user taps
 * anything. Submitting sends the phone and captcha text as they stand.
 */
package com.beltatra.tici.module.view.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.presenter.AlterPhonePresenter;
import app.ui.contract.ProgressView;
import app.log.util.CaptchaTimer;
import app.client.core.util.statusbar.StatusBarHelper;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

public class AlterPhoneActivity extends MVPBaseActivity<ProgressView, AlterPhonePresenter> implements ProgressView {
    public View statusBar;
    public ImageButton backButton;
    public TextView titleText;
    public EditText phoneEdit;
    public EditText captchaEdit;
    public Button captchaButton;
    public Button alterButton;
    /**
     * Holds the latest timer only. Each startCountdown call puts a new CaptchaTimer in this field.
     */
    public CaptchaTimer countDownTimer;

    @Override
    public AlterPhonePresenter createPresenter() {
        return new AlterPhonePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_alter_phone);
    }

    @Override
    public void bindViews() {
        statusBar = findViewById(R.id.v_status_bar);
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        phoneEdit = findViewById(R.id.et_phone);
        captchaEdit = findViewById(R.id.et_captcha);
        captchaButton = findViewById(R.id.btn_captcha);
        alterButton = findViewById(R.id.btn_alter);

        statusBar.setBackgroundResource(R.color.black);
        StatusBarHelper.setStatusBarAlpha(this, 0f);
        StatusBarHelper.setStatusBarView(this, statusBar);
    }

    @Override
    public void initView() {
        // The only startup call to the presenter. Any countdown left over is picked up here, and
        // any title or timer changes come back through the view callbacks.
        presenter.restoreCaptchaCountdown();
    }

    @Override
    public void setTitle(int titleResId) {
        titleText.setText(titleResId);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this::onBackButtonClick);
        captchaButton.setOnClickListener(this::onCaptchaClick);
        alterButton.setOnClickListener(this::onAlterClick);
    }

    @Override
    public void finish2() {
        finish();
    }

    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    /**
     * 处理返回按钮点击事件
     */
    private void onBackButtonClick(View v) {
        // Goes through finish2, which calls finish, so pressing back ends the same way as a close
        // started by the presenter.
        finish2();
    }

    /**
     * 处理验证码按钮点击事件
     */
    private void onCaptchaClick(View v) {
        requestCaptcha();
    }

    /**
     * 处理提交按钮点击事件
     */
    private void onAlterClick(View v) {
        submitAlterPhone();
    }

    /**
     * 提交修改手机号请求
     */
    public final void submitAlterPhone() {
        String phone = phoneEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();
        
        // 交给Presenter处理
        presenter.validateAndAlterPhone(phone, captcha);
    }

    /**
     * 请求验证码
     */
    public final void requestCaptcha() {
        // The phone number is read when the button is tapped, not when the code is later
        // submitted. The user can change it between the two taps, and submitAlterPhone reads it
        // again.
        String phone = phoneEdit.getText().toString();
        presenter.sendCaptcha(phone);
    }
    
    @Override
    public void startCountdown(long millisInFuture, int countDownInterval) {
        // Duration and tick interval come straight from the presenter. The timer is built around
        // captchaButton and started right away.
        countDownTimer = new CaptchaTimer(captchaButton, millisInFuture, countDownInterval);
        countDownTimer.start();
    }
}
