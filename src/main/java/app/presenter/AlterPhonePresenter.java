/*
 * Drives the change-phone screen. It checks the new number and the captcha, sends the change
 * through the remote model, and can also request a captcha and bring back a countdown that was
 * still running. validateAndAlterPhone is the entry point that gates submitAlterPhone. On server
 * success, control passes through doAlterPhone to saveNewPhone, which updates the session, the
 * login status and event subscribers. sendCaptcha stores the send time in seconds under
 * "captcha_time_alter_phone", and restoreCaptchaCountdown reads the same key so a reopened screen
 * resumes the rest of the 60-second wait. View calls are skipped whenever isAlive() is false.
 */
package app.presenter;

import android.text.TextUtils;

import app.account.InputValidator;
import app.account.LoginStatusManager;
import app.account.UserSession;
import app.api.callback.ListenerFour;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.RemoteService;
import app.cache.CacheManager;
import app.event.RefreshUserInfoEvent;
import app.log.util.Logger;
import app.media.util.AppContext;
import app.media.util.EventBusHelper;
import app.ui.contract.ProgressView;

import com.beltatra.tici.R;

public class AlterPhonePresenter extends WeakHolder<ProgressView> {
    public static final String TAG = "k0";

    /**
     * Remote model used for the change request, the phone save and the captcha request; it is
     * public, so it can be replaced.
     */
    public ListenerFour model = new RemoteService();


    public void validateAndAlterPhone(final String newPhone, final String captcha) {
        // An empty number returns silently with no prompt, while an invalid one shows the phone
        // prompt below.
        if (TextUtils.isEmpty(newPhone))
            return;
        if (!InputValidator.isValidPhone(newPhone)) {
            if (isAlive())
                getView().setResultCode(R.string.please_input_right_phone);
            return;
        }

        if (!InputValidator.isNotEmpty(captcha)) {
            if (isAlive())
                getView().setResultCode(R.string.please_input_captcha);
            return;
        }

        submitAlterPhone(newPhone, captcha);
    }


    /**
     * Shows loading, then sends the user id, password, new phone and captcha. Both failure
     * callbacks dismiss loading and show the server tip, while success goes on to saveNewPhone.
     */
    public final void submitAlterPhone(final String newPhone, String captcha) {
        if (isAlive())
            getView().showLoading();

        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();
        model.alterPhone(userId, pass, newPhone, captcha, new ResultCallback<String, String>() {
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
                doAlterPhone(AlterPhonePresenter.this,value, newPhone);
            }
        });
    }

    /**
     * Static bridge from the anonymous callback to saveNewPhone on the given presenter.
     */
    public static void doAlterPhone(AlterPhonePresenter alterPhonePresenter, final String value,final String phone) {
        alterPhonePresenter.saveNewPhone(value,phone);
    }

    public final void saveNewPhone(final String tips, final String phone) {
        // The session phone is read before it is overwritten below, so savePhone receives the old
        // number first and the new one second.
        String userName = UserSession.getInstance().getPhone();
        String pass = UserSession.getInstance().getPass();
        model.savePhone(userName, phone, pass);//保存新绑定的手机

        // The session, stored user name and displayed name all switch to the new number before
        // RefreshUserInfoEvent is posted, so subscribers read the updated value.
        UserSession.getInstance().setPhone(phone);
        LoginStatusManager.getInstance().setUserName(phone);
        LoginStatusManager.getInstance().setDisplayedUserName(phone);

        EventBusHelper.postEvent(new RefreshUserInfoEvent());

        if (isAlive()) {
            getView().dismissLoading();
            // A server tip takes priority; an empty one falls back to the alter_success string
            // before the screen closes.
            String resultTip = tips;
            if (TextUtils.isEmpty(resultTip))
                resultTip = AppContext.getString(R.string.alter_success);
            getView().showMessage(resultTip);
            getView().finish2();
        }
    }

    public void sendCaptcha(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        if (!InputValidator.isValidPhone(phone)) {
            if (isAlive())
                getView().setResultCode(R.string.please_input_right_phone);
            return;
        }

        if (isAlive())
            getView().showLoading();

        model.sendCaptcha(phone, 4, new ResultCallback<String, String>() {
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
                // The send time is stored in whole seconds, the same unit restoreCaptchaCountdown
                // subtracts in.
                CacheManager.getInstance().putLong("captcha_time_alter_phone", System.currentTimeMillis() / 1000);

                if (isAlive()) {
                    getView().dismissLoading();
                    // Starts a full 60000 ms countdown on the captcha button.
                    getView().startCountdown(60000L,R.string.obtain_captcha);
                }
            }
        });
    }

    public void restoreCaptchaCountdown() {
        if (isAlive())
            getView().setTitle(R.string.alter_phone);

        // With no stored time the default 0 makes the interval the whole epoch in seconds, so no
        // countdown starts.
        long captchaTime = CacheManager.getInstance().getLong("captcha_time_alter_phone", 0);
        long currentTime = System.currentTimeMillis() / 1000;
        long intervalTime = currentTime - captchaTime;
        Logger.debugLong(TAG, "captchaTime = " + captchaTime + ";currentTime = " + currentTime + ";timeDiff = " + intervalTime);

        // Example: a captcha sent at 1000 s and the screen reopened at 1042 s give an interval of
        // 42, so leftTime is 18 and the countdown gets 18000 ms. If the clock has moved back, the
        // interval is negative and leftTime exceeds 60.
        if (intervalTime < 60L) {
            long leftTime = 60L - intervalTime;
            if (isAlive())
                getView().startCountdown(leftTime * 1000L,R.string.obtain_captcha);
        }
    }

}
