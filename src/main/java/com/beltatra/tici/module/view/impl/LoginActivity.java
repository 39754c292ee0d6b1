package com.beltatra.tici.module.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.account.OemManager;
import app.presenter.LoginPresenter;
import app.ui.contract.ActivityView;
import app.log.util.ActivityStack;
import app.log.util.CaptchaTimer;
import app.client.core.util.statusbar.StatusBarHelper;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.module.helper.SpannableHelper;
import com.beltatra.tici.widgets.dialog.AgreementDialog;
import com.umeng.commonsdk.UMConfigure;

/**
 * Login screen with tabs for password or SMS login.
 * It toggles the UI modes, runs the captcha countdown and shows the
 * agreement dialog for the presenter.
 */
public class LoginActivity
    extends MVPBaseActivity<ActivityView, LoginPresenter>
    implements ActivityView
{
    public View statusBarView;
    public ImageView backView;
    public ImageView logoView;
    public TabLayout tabLayout;
    public EditText phoneInput;
    public EditText passwordInput;
    public FrameLayout captchaLayout;
    public EditText captchaInput;
    public Button captchaButton;
    public Button loginButton;
    public FrameLayout otherLoginLayout;
    public TextView registerText;
    public TextView retrieveText;
    public TextView protocolText;
    public CheckBox protocolCheckBox;
    public ActivityResultLauncher<Intent> registerLauncher;
    public CaptchaTimer countDownTimer;
    public AgreementDialog agreementDialog;

    /**
     * Sets the login layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initLayout(R.layout.activity_login);
    }

    /**
     * Closes the activity.
     */
    @Override
    public void finish2()
    {
        finish();
    }

    /**
     * Dismisses the agreement dialog if it is still open.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        dismissAgreement();
    }

    /**
     * Looks up the views and sets up the status bar.
     */
    @Override
    public void bindViews() {
        statusBarView = findViewById(R.id.v_status_bar);
        backView = findViewById(R.id.iv_back);
        logoView = findViewById(R.id.iv_logo);
        tabLayout = findViewById(R.id.tl_options);
        TabItem tabPassword = findViewById(R.id.ti_password);
        TabItem tabSms = findViewById(R.id.ti_sms);
        phoneInput = findViewById(R.id.et_phone);
        passwordInput = findViewById(R.id.et_password);
        captchaLayout = findViewById(R.id.fl_captcha);
        captchaInput = findViewById(R.id.et_captcha);
        captchaButton = findViewById(R.id.btn_captcha);
        loginButton = findViewById(R.id.btn_login);
        otherLoginLayout = findViewById(R.id.fl_other);
        registerText = findViewById(R.id.tv_register);
        retrieveText = findViewById(R.id.tv_retrieve);
        protocolText = findViewById(R.id.tv_protocol);
        protocolCheckBox = findViewById(R.id.cb_protocol);

        StatusBarHelper.setStatusBarAlpha(this, 0f);
        StatusBarHelper.setStatusBarView(this, statusBarView);
        StatusBarHelper.setStatusBarLightMode(getWindow(), true);

        // A transparent highlight stops a colored block from flashing behind a link span when it
        // is pressed.
        protocolText.setHighlightColor(Color.TRANSPARENT);
        protocolCheckBox.setHighlightColor(Color.TRANSPARENT);
    }



    /**
     * Sets up the logo, the result launcher and the protocol links, and lets
     * the presenter handle the intent.
     */
    @Override
    public void initView() {
        statusBarView.setBackgroundResource(R.color.white);
        // The logo comes from the current OEM detail, so each OEM build shows its own logo on this
        // screen.
        logoView.setImageResource(OemManager.getInstance().getCurrentOemDetail().getLoginLogo());

        // The launcher is registered here, during setup, because registerForActivityResult must be
        // called before the activity is started. A later call throws, so openRegister depends on
        // this line having run.
        registerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onRegisterResult);

        // The presenter reads the launching intent before the agreement check, so any state it
        // takes from the intent is in place before the dialog may be shown.
        presenter.handleIntent(getIntent());
        // The presenter starts in SMS mode, so its tab is the selected one.
        tabLayout.getTabAt(1).select();
        presenter.checkAgreement();

        protocolText.setText(SpannableHelper.getInstance().buildLoginAgreementText(
            this::onProtocolTextAgreementClick,
            this::onProtocolTextPrivacyClick));

        // Without a movement method the clickable spans in the text get no touch events, and the
        // agreement and privacy links would not open.
        protocolText.setMovementMethod(new LinkMovementMethod());

        // The checkbox carries the same two links as the protocol text. Both routes end in the
        // same open methods.
        protocolCheckBox.setText(SpannableHelper.getInstance().buildLoginAgreementText(
            this::onCheckboxAgreementClick,
            this::onCheckboxPrivacyClick));

        // A span tap on the checkbox is consumed by the link, so tapping a link does not toggle
        // the box.
        protocolCheckBox.setMovementMethod(new LinkMovementMethod());
    }

    private void onProtocolTextAgreementClick(View widget) {
        openUserAgreement();
    }

    private void onProtocolTextPrivacyClick(View widget) {
        openPrivacyPolicy();
    }

    private void onCheckboxAgreementClick(View widget) {
        openUserAgreement();
    }

    private void onCheckboxPrivacyClick(View widget) {
        openPrivacyPolicy();
    }

    /**
     * Registers the click, tab and text listeners on the views found in
     * {@link #bindViews()}.
     */
    @Override
    public void initData() {
        backView.setOnClickListener(this::onBackClick);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                presenter.onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        captchaButton.setOnClickListener(this::onCaptchaButtonClick);
        loginButton.setOnClickListener(this::onLoginButtonClick);
        registerText.setOnClickListener(this::onRegisterClick);
        retrieveText.setOnClickListener(this::onRetrieveClick);
        // The listener removes itself on the first layout pass, so it runs at most once and does
        // nothing else.
        phoneInput.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    phoneInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit of the captcha field is reported to the presenter with the full
                // current text, not just the change.
                presenter.onInputChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onCaptchaButtonClick(View view) {
        requestCaptcha();
    }

    private void onLoginButtonClick(View view) {
        performLogin();
    }

    private void onRegisterClick(View view) {
        openRegister();
    }

    private void onRetrieveClick(View view) {
        openRetrieve();
    }

    private void onRegisterResult(ActivityResult it) {
        presenter.onLoginResult(it);
    }

    /**
     * Displays the captcha entry UI and hides the password field to reflect the
     * SMS login mode.
     */
    @Override
    public void showEmptyView() {
        // This method switches the screen to SMS mode even though its name suggests otherwise. It
        // shows the captcha entry, hides the password and the other-login area, and relabels the
        // button.
        captchaLayout.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.GONE);
        loginButton.setText(R.string.one_key_login);
        otherLoginLayout.setVisibility(View.GONE);
    }

    /**
     * Restores the password field visibility and primary call-to-action text.
     */
    @Override
    public void hideKeyboard() {
        // This is the reverse of showEmptyView and switches the screen back to password mode. It
        // does not touch the keyboard.
        captchaLayout.setVisibility(View.GONE);
        passwordInput.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.login);
        otherLoginLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the visibility of the back button.
     */
    @Override
    public void setBackVisibility(int visibility) {
        backView.setVisibility(visibility);
    }

    /**
     * Focuses the captcha field and shows the keyboard after a delay, or
     * clears the focus and hides the keyboard.
     */
    @Override
    public void setEditable(boolean content) {
        if (content) {
            captchaInput.requestFocus();
            // The keyboard is only requested 500 ms after focus. Calling showSoftInput before the
            // field is attached to a focused window can be ignored.
            captchaInput.postDelayed(this::focusCaptchaInput, 500);
        } else {
            captchaInput.clearFocus();
            hideSoftInput(captchaInput);
        }
    }

    private void focusCaptchaInput() {
        showKeyboard(captchaInput);
    }

    /**
     * Starts the countdown on the captcha button with the supplied values.
     */
    @Override
    public void updateTimer(long time, int content) {
        // A new timer replaces the field on each call. An earlier timer is not cancelled here and
        // keeps its own reference to the button.
        countDownTimer = new CaptchaTimer(captchaButton, time, content);
        countDownTimer.start();
    }

    /**
     * Shows the agreement dialog with the given texts.
     */
    @Override
    public void showDialog(String titleText, String contentText, String declineText, String agreeText) {
        agreementDialog = new AgreementDialog(this);
        agreementDialog.setTitleText(titleText);
        agreementDialog.setContent(contentText);
        agreementDialog.setRefuseText(declineText);
        agreementDialog.setAgreeText(agreeText);
        agreementDialog.setListener(new AgreementDialog.AgreementListener() {
            @Override
            public void onAgree(View view) {
                // The dialog is dismissed first so the permission request and clipboard read that
                // follow run without it on screen. Analytics are initialised only after consent.
                dismissAgreement();
                // Passing false tells the presenter the agreement no longer needs to be shown.
                presenter.setAgreementShown(false);
                presenter.requestPhonePermission();
                presenter.readClipboardShareId(LoginActivity.this);
                UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
            }

            @Override
            public void onRefuse(View view) {
                dismissAgreement();
                // Declining the agreement exits the whole app, not just this screen.
                ActivityStack.exitApp();
            }

            @Override
            public void onUserAgreementClick(View view) {
                openUserAgreement();
            }

            @Override
            public void onPrivacyClick(View view) {
                openPrivacyPolicy();
            }
        });
        agreementDialog.show();
    }

    /**
     * Provides the presenter instance backing this screen.
     */
    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    /**
     * This method is safe to call more than once. It dismisses the dialog only while it is showing
     * and then clears the reference, so onDestroy and the dialog's buttons can all call it.
     */
    public final void dismissAgreement() {
        if (agreementDialog != null) {
            if (agreementDialog.isShowing()) {
                agreementDialog.dismiss();
            }
            agreementDialog = null;
        }
    }

    /**
     * Reports success, opens the main screen and closes this one.
     */
    @Override
    public void onLoginSuccess() {
        // RESULT_OK is set before finish so that a caller launched for a result receives success.
        setResult(Activity.RESULT_OK);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Triggers a click on the login button.
     */
    @Override
    public void showNetworkError() {
        // This re-runs performLogin through the button's click listener, with the current form
        // values.
        loginButton.performClick();
    }

    /**
     * Fills in the phone number and moves the cursor to its end.
     */
    @Override
    public void showError(String str) {
        // The cursor is moved to the end so that further typing appends to the filled-in number.
        phoneInput.setText(str);
        phoneInput.setSelection(phoneInput.getText().length());
    }

    /**
     * Returns the entered phone number.
     */
    @Override
    public String getInputText() {
        return phoneInput.getText().toString();
    }

    /**
     * Launches the registration flow and waits for its result.
     */
    public final void openRegister() {
        Intent course = new Intent(this, RegisterAndRetrieveActivity.class);
        // Type 0 selects registration in RegisterAndRetrieveActivity. Its result comes back
        // through onRegisterResult to the presenter.
        course.putExtra("type", 0);
        registerLauncher.launch(course);
    }

    /**
     * Launches the password retrieval flow in the same screen.
     */
    public final void openRetrieve() {
        Intent course = new Intent(this, RegisterAndRetrieveActivity.class);
        // Type 1 selects retrieval. It is started without a launcher, so no result is delivered
        // back.
        course.putExtra("type", 1);
        startActivity(course);
    }

    /**
     * Opens the protocols page with the user agreement selected.
     */
    public final void openUserAgreement() {
        Intent course = new Intent(this, ProtocolsActivity.class);
        course.putExtra("type", 0);
        startActivity(course);
    }

    /**
     * Opens the protocols page with the privacy policy selected.
     */
    public final void openPrivacyPolicy() {
        Intent course = new Intent(this, ProtocolsActivity.class);
        course.putExtra("type", 1);
        startActivity(course);
    }

    /**
     * Collects form data from UI components and forwards validation to the
     * presenter.
     */
    public final void performLogin() {
        String phone = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();
        String captcha = captchaInput.getText().toString();
        // The agreement checkbox state is passed along, so whether to block login without consent
        // is decided by the presenter.
        boolean checked = protocolCheckBox.isChecked();
        presenter.onLoginClick(phone, password, captcha, checked);
    }

    /**
     * Forwards the phone number to the presenter so it can request a captcha.
     */
    public final void requestCaptcha() {
        String phone = phoneInput.getText().toString();
        presenter.requestCaptcha(phone);
    }

    /**
     * Shows the soft keyboard for the provided field.
     */
    public final void showKeyboard(View view) {
        try {
            // Failures in the input method service are caught and only logged, so a keyboard
            // problem never crashes the screen.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard using the supplied view as the window token holder.
     */
    public final void hideSoftInput(View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token is taken from the passed view. If that view is detached, the token
            // is null and the call has no effect.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog.
     */
    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    /**
     * Returns the hosting activity so the presenter can access context-bound
     * APIs.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

}
