/*
 * Runs one screen in two modes: mode 0 registers a new account and mode 1 resets a forgotten
 * password, both using a phone, a captcha and a password. initMode sets the mode and layout from
 * the intent's "type" extra and resumes any pending captcha countdown. validateAndSubmit checks
 * the input and dispatches to register or retrievePassword, and sendCaptcha requests a code whose
 * type depends on the mode. Captcha send times are kept in seconds under a separate cache key per
 * mode, so each flow has its own 60-second wait.
 */
package app.presenter;

import android.content.Intent;
import android.text.TextUtils;

import app.account.InputValidator;
import app.account.LoginStatusManager;
import app.account.UserSession;
import app.api.callback.UserActionCallback;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.UserRepository2;
import app.cache.CacheManager;
import app.log.util.Logger;
import app.media.util.AppContext;
import app.ui.contract.DownloadView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.User;

public class RegisterPresenter extends WeakHolder<DownloadView> {
    public static final String TAG = "k1";
    /**
     * Model used for captcha requests, registration, password reset and saving the account.
     */
    public UserActionCallback model = new UserRepository2();


    /**
     * initMode sets only 0 or 1. The mode stays 0 if initMode is never called or gets a null
     * intent on first use.
     */
    public int mode = 0;

    /**
     * Checks run in the order phone, captcha, password length, and stop at the first failure with
     * its prompt.
     */
    public void validateAndSubmit(final String phone, final String captcha, final String password, final String repeatPassword) {
        if (!InputValidator.isValidPhone(phone)) {
            if (isAlive())
                getView().setResultCode(R.string.please_input_right_phone);
            return;
        }

        if (!InputValidator.isNotEmpty(captcha)) {
            if (isAlive())
                getView().setResultCode(R.string.please_input_captcha);
            return;
        }

        if (!InputValidator.isValidPasswordLength(password)) {
            if (isAlive())
                getView().setResultCode(R.string.please_input_right_password);
            return;
        }

        // Only registration requires the repeated password to match; the reset flow ignores
        // repeatPassword.
        if (mode == 0) {
            if (!password.equals(repeatPassword)) {
                if (isAlive())
                    getView().setResultCode(R.string.twice_input_password_discord);
                return;
            }

            register(phone, password, captcha);
        } else {
            retrievePassword(phone, password, captcha);
        }


    }

    public void sendCaptcha(final String phone) {
        if (!InputValidator.isValidPhone(phone)) {
            if (isAlive())
                getView().setResultCode(R.string.please_input_right_phone);
            return;
        }

        if (isAlive())
            getView().showLoading();

        int type;
        if (mode == 1)//找回密码：修改密码
            type = 2;
        else//注册
            type = 3;
        model.sendCaptcha(phone, type, new ResultCallback<String, String>() {
            @Override
            public void onFailure(final String tips, Exception e) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(tips);
                }
            }

            @Override
            public void onError(final String tips) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(tips);
                }
            }

            @Override
            public void onSuccess(final String value) {
                // The cache key is chosen from mode when the response arrives. Register and reset
                // times are stored apart so each flow restores its own countdown.
                if (mode == 0)
                    CacheManager.getInstance().putLong("captcha_time_register", System.currentTimeMillis() / 1000);
                else
                    CacheManager.getInstance().putLong("captcha_time_retrieve", System.currentTimeMillis() / 1000);

                if (isAlive()) {
                    getView().dismissLoading();
                    // 60 * 1000 ms matches the 60-second window that initMode checks.
                    getView().startCountdown(60 * 1000,R.string.obtain_captcha);
                }
            }
        });
    }

    public final void register(final String phone, String password, String captcha) {
        if (isAlive())
            getView().showLoading();

        model.register(phone, password, captcha, new ResultCallback<User, String>() {
            @Override
            public void onFailure(final String tips, Exception e) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(tips);
                }
            }

            @Override
            public void onError(final String tips) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(tips);
                }
            }

            @Override
            public void onSuccess(User value) {
                // On success the user goes into the session, and the auto, manual and logged-in
                // flags are set. The returned phone becomes the stored and displayed name, and the
                // returned password becomes the stored password.
                UserSession.getInstance().setUser(value);
                LoginStatusManager.getInstance().setAutoLogin(true);
                LoginStatusManager.getInstance().setManualLogin(true);
                LoginStatusManager.getInstance().setLogin(true);
                LoginStatusManager.getInstance().setDisplayedUserName(value.getPhone());

                LoginStatusManager.getInstance().setUserName(value.getPhone());
                LoginStatusManager.getInstance().setPassword(value.getPass());

                // Also persists the phone and password through the model.
                model.saveAccount(value.getPhone(), value.getPass());

                if (isAlive()) {
                    getView().dismissLoading();
                    // Unlike the reset flow, the screen is not finished here; what follows
                    // onRegisterSuccess is left to the view.
                    getView().onRegisterSuccess();
                }
            }
        });
    }

    public final void retrievePassword(String phone, String newPassword, String captcha) {
        if (isAlive())
            getView().showLoading();

        model.retrievePassword(phone, newPassword, captcha, new ResultCallback<String, String>() {
            @Override
            public void onFailure(final String tips, Exception e) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(tips);
                }
            }

            @Override
            public void onError(final String tips) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(tips);
                }
            }

            @Override
            public void onSuccess(String value) {
                if (isAlive()) {
                    getView().dismissLoading();
                    // An empty server reply falls back to operate_successfully before the screen
                    // closes.
                    String resultTip = value;
                    if (TextUtils.isEmpty(resultTip))
                        resultTip = AppContext.getString(R.string.operate_successfully);
                    getView().showMessage(resultTip);
                    getView().finish2();
                }
            }
        });
    }

    public void initMode(Intent intent) {
        // Without an intent, neither header nor layout is set and mode keeps its previous value.
        if (intent != null) {
            int type = intent.getIntExtra("type", 0);
            // Any non-zero type selects reset mode.
            if (type == 0) {
                mode = 0;
                if (isAlive()) {
                    getView().setHeaderTitle(R.string.register_account);
                    getView().showRegisterLayout();
                }
            } else {
                mode = 1;
                if (isAlive()) {
                    getView().setHeaderTitle(R.string.retrieve_password);
                    getView().showRetrieveLayout();
                }
            }
        }


        long captchaTime;
        // Reads the key for the current mode. A missing key defaults to 0, which gives a large
        // interval and no countdown.
        if (mode == 0)
            captchaTime = CacheManager.getInstance().getLong("captcha_time_register", 0);
        else
            captchaTime = CacheManager.getInstance().getLong("captcha_time_retrieve", 0);
        long currentTime = System.currentTimeMillis() / 1000;
        long intervalTime = currentTime - captchaTime;
        Logger.debugLong(TAG, "captchaTime = " + captchaTime + ";currentTime = " + currentTime + ";timeDiff = " + intervalTime);

        // Example: a reset code sent at 500 s with the screen opened at 530 s leaves 30 s, so the
        // countdown gets 30000 ms.
        if (intervalTime < 60) {
            long leftTime = 60 - intervalTime;
            if (isAlive())
                getView().startCountdown(leftTime * 1000,R.string.obtain_captcha);
        }

    }

}
