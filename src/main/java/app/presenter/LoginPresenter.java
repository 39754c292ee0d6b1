/*
 * Runs a login screen with a password tab and an SMS-captcha tab that share one input field.
 * handleIntent sets back-button visibility from the intent, resumes a 60-second captcha countdown
 * from a cached send time and starts in captcha mode. onTabSelected switches loginType and saves
 * the field text; onLoginClick checks agreement, phone and either password or captcha by
 * loginType, then login sends everything with a cached share id to registerUser. requestCaptcha
 * stores the send time that handleIntent reads back. checkAgreement either shows the agreement
 * dialog or reads a share id from the clipboard and may request phone-state permission.
 */
package app.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;

import app.account.InputValidator;
import app.account.LoginStatusManager;
import app.account.UserSession;
import app.api.callback.UserCallback;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.AccountRepository;
import app.cache.CacheManager;
import app.log.util.Logger;
import app.log.util.RegexUtils;
import app.media.util.AppContext;
import app.log.util.ClipboardUtils;
import app.ui.contract.ActivityView;

import com.google.android.material.tabs.TabLayout;
import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.User;

import java.text.MessageFormat;

import lib.permission.PermissionHelper;

public class LoginPresenter extends WeakHolder<ActivityView> {
    public UserCallback model = new AccountRepository();
    public static final String TAG = "b1";
    /**
     * 0 selects password login and 1 selects captcha login in onLoginClick; other values make
     * onLoginClick do nothing after the phone checks.
     */
    public int loginType;
    /**
     * Holds field text saved during tab switches; see onTabSelected.
     */
    public String captchaInput;
    public String passwordInput;
    /**
     * Set true only after an SMS code was sent successfully and false on either error path;
     * onInputChanged depends on it.
     */
    public boolean agreed;

    public void handleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra defaults to 0, so only type 1 shows the back button; a null intent
            // leaves visibility as it is.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                if (isAlive()) {
                    get().setBackVisibility(View.VISIBLE);
                }
            } else {
                if (isAlive()) {
                    get().setBackVisibility(View.INVISIBLE);
                }
            }
        }
        // Times are in seconds. Example: code sent at 1000, now 1045, timeDiff 45, remaining 15,
        // timer 15000 ms. With no stored time the default 0 gives a huge difference and no timer.
        long captchaTime = CacheManager.getInstance().getLong("captcha_time_login", 0);
        long currentTime = System.currentTimeMillis() / 1000;
        long timeDiff = currentTime - captchaTime;
        Logger.debugLong(TAG, "captchaTime = " + captchaTime + ";currentTime = " + currentTime + ";timeDiff = " + timeDiff);
        if (timeDiff < 60) {
            long remainingTime = 60 - timeDiff;
            if (isAlive()) {
                get().updateTimer(remainingTime * 1000, R.string.obtain_captcha);
            }
        }
        // Starts in captcha mode with the same steps onTabSelected runs for tab 1.
        if (isAlive()) {
            loginType = 1;
            captchaInput = get().getInputText();
            get().showEmptyView();
            get().showError(passwordInput);
        }


    }


    /**
     * After a code has been sent, any input of 4 or more characters calls showNetworkError; null
     * input counts as length 0.
     */
    public void onInputChanged(CharSequence input) {
        if (agreed) {
            int length = (input == null ? 0 : input.length());
            if (length >= 4) {
                if (isAlive()) {
                    get().showNetworkError();
                }
            }
        }

    }

    public void onLoginResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (isAlive()) {
                get().finish2();
            }
        }
    }

    public void checkAgreement() {
        // Defaults to true, so the dialog shows until setAgreementShown stores false.
        boolean agree = CacheManager.getInstance().getBoolean("show_agreement_dialog", true);
        if (agree) {
            showAgreementDialog();
        } else {
            readClipboardShareId(AppContext.getAppContext());
            requestPhonePermission();
        }
    }

    public void setAgreementShown(boolean showFlag) {
        CacheManager.getInstance().putBoolean("show_agreement_dialog", showFlag);
    }

    /**
     * An empty phone returns without any message, while an invalid non-empty one shows an error.
     */
    public void onLoginClick(String phone, String pwd, String captcha, boolean agree) {
        if (!agree) {
            get().showMessage(R.string.please_read_and_agree_protocol);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        if (!InputValidator.isValidPhone(phone)) {
            if (isAlive()) {
                get().showMessage(R.string.please_input_right_phone);
            }
            return;
        }
        if (loginType == 0) {
            if (!InputValidator.isValidPasswordLength(pwd)) {
                if (isAlive()) {
                    get().showMessage(R.string.please_input_right_password);
                }
                return;
            }
            // Password login sends an empty captcha; captcha login sends an empty password
            // instead.
            login(phone, pwd, "");
        } else if (loginType == 1) {
            if (!InputValidator.isNotEmpty(captcha)) {
                if (isAlive()) {
                    get().showMessage(R.string.please_input_captcha);
                }
                return;
            }
            login(phone, "", captcha);
        }
    }

    /**
     * Both login modes go through registerUser. The share id is empty when none was taken from the
     * clipboard.
     */
    public final void login(String phone, String pwd, String captcha) {
        if (isAlive()) {
            get().showLoading();
        }
        String fromId = CacheManager.getInstance().getString("share_from_id", "");
        model.registerUser(phone, pwd, captcha, fromId, new ResultCallback<User, String>() {
            @Override
            public void onSuccess(User data) {
                UserSession.getInstance().setUser(data);
                LoginStatusManager.getInstance().setAutoLogin(true);
                LoginStatusManager.getInstance().setManualLogin(true);
                LoginStatusManager.getInstance().setLogin(true);
                LoginStatusManager.getInstance().setDisplayedUserName(data.getPhone());
                LoginStatusManager.getInstance().setUserName(data.getPhone());
                LoginStatusManager.getInstance().setPassword(data.getPass());// 保存当前用户
                // Saves the phone and password from the returned User, not the entered values.
                model.saveAccount(data.getPhone(), data.getPass());
                if (isAlive()) {
                    get().dismissLoading();
                    get().onLoginSuccess();
                }
            }

            @Override
            public void onError(String message) {
                if (isAlive()) {
                    get().dismissLoading();
                    get().showMessage(message);
                }
            }

            // Same handling as onError; the exception is ignored.
            @Override
            public void onFailure(String message, Exception e) {
                if (isAlive()) {
                    get().dismissLoading();
                    get().showMessage(message);
                }
            }
        });

    }

    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            loginType = 0;
            if (isAlive()) {
                // In both branches the current field text is saved before the field is switched,
                // and the text saved from the other tab is passed to showError.
                passwordInput = get().getInputText();
                get().hideKeyboard();
                get().showError(captchaInput);
            }
        } else if (tab.getPosition() == 1) {
            loginType = 1;
            if (isAlive()) {
                captchaInput = get().getInputText();
                get().showEmptyView();
                get().showError(passwordInput);
            }
        }
    }

    /**
     * Uses the same phone checks as onLoginClick before any network call.
     */
    public void requestCaptcha(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        if (!InputValidator.isValidPhone(phoneNumber)) {
            if (isAlive()) {
                get().showMessage(R.string.please_input_right_phone);
            }
            return;
        }
        if (isAlive()) {
            get().showLoading();
        }
        model.sendSmsCode(phoneNumber, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String data) {
                agreed = true;
                // Seconds are stored under the key handleIntent reads, so the countdown carries on
                // if the screen is reopened.
                CacheManager.getInstance().putLong("captcha_time_login", System.currentTimeMillis() / 1000);
                if (isAlive()) {
                    get().dismissLoading();
                    get().updateTimer(60 * 1000, R.string.obtain_captcha);
                    get().setEditable(true);
                }
            }

            @Override
            public void onError(String message) {
                agreed = false;
                if (isAlive()) {
                    get().dismissLoading();
                    get().showMessage(message);
                }
            }

            @Override
            public void onFailure(String message, Exception e) {
                agreed = false;
                if (isAlive()) {
                    get().dismissLoading();
                    get().showMessage(message);
                }
            }
        });
    }

    public void readClipboardShareId(Context context) {
        String content = ClipboardUtils.getClipboardText(context);
        Logger.debugLong(TAG, "获取剪切板上的内容 = " + content);
        // Matches a run of word characters directly before a colon and a fixed phrase; the
        // lookahead keeps the phrase out of the result, so only the word run is returned.
        String pattern = "\\w+(?=:欢迎使用(.+)?提词器)";
        String id = RegexUtils.findFirstMatch(content, pattern);
        Logger.debugLong(TAG, "获取剪切板上的内容ID = " + id);
        // Only a non-empty match is stored, so an id saved earlier is not cleared by a clipboard
        // without one.
        if (!TextUtils.isEmpty(id)) {
            CacheManager.getInstance().putString("share_from_id", id);
        }
    }

    public void requestPhonePermission() {
        // Defaults to false, so nothing is asked unless the flag was set to true elsewhere.
        boolean flag = CacheManager.getInstance().getBoolean("request_read_phone_permission", false);
        if (flag) {
            if (isAlive()) {
                if (!PermissionHelper.hasPermissions(get().getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                    // Request code 1 with READ_PHONE_STATE, asked only when the permission is not
                    // already held.
                    PermissionHelper.requestPermissions(get().getActivity(), 1, Manifest.permission.READ_PHONE_STATE);
                }
            }
            // Cleared whether or not the view was alive, so each time the flag is set the request
            // is attempted at most once.
            CacheManager.getInstance().putBoolean("request_read_phone_permission", false);
        }
    }

    public final void showAgreementDialog() {
        if (isAlive()) {
            String title = AppContext.getString(R.string.warm_remind);
            String template = AppContext.getString(R.string.agreement_tips);
            String appName = AppContext.getString(com.beltatra.tici.R.string.app_name);
            // The app name is passed as both format arguments to the template.
            String message = MessageFormat.format(template, appName, appName);
            String negativeBtn = AppContext.getString(R.string.refuse);
            String postiveBtn = AppContext.getString(R.string.agree_and_go_ahead);
            get().showDialog(title, message, negativeBtn, postiveBtn);
        }
    }
}
