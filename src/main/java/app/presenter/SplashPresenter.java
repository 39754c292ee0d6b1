/*
 * Decides where the splash screen goes next. With auto-login off it routes at once. With
 * auto-login on but an empty stored user name or password, it wipes all login state and routes
 * home. Otherwise it starts a password login and a ten-second countdown together, and the active
 * flag decides which of them finishes the race. Every delay handed to the view comes from
 * getRemainingWaitMillis measured against startTime, so markStartTime should run before any
 * routing.
 */
package app.presenter;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.callback.UserLoginCallback;
import app.api.impl.LoginRepository;
import app.account.LoginStatusManager;
import app.account.UserSession;
import app.cache.CacheManager;
import app.log.util.Logger;
import app.ui.contract.TimeView;

import com.beltatra.tici.module.bean.LoginHistory;
import com.beltatra.tici.module.bean.User;

import java.util.List;

/**
 * 启动页 Presenter：倒计时、自动登录、系统 UI、延时跳转
 */
public class SplashPresenter extends WeakHolder<TimeView> {
    public static final String TAG = "n1";

    /**
     * Non-null only between startCountdown and cancelCountdown; every login callback that acts
     * cancels it, so its onFinish cannot route a second time.
     */
    public CountDownTimer countDownTimer;
    /**
     * Zero until markStartTime runs; both navigate methods pass it to the repository to work out
     * how much splash time is left.
     */
    public long startTime;
    /**
     * False only while an auto-login attempt is pending. The login callbacks and the countdown's
     * onFinish each act only if they find it false, and set it true first, so whichever comes
     * later does nothing.
     */
    public boolean active;

    public UserLoginCallback repository; // 数据层仓库对象

    public SplashPresenter() {
        this.repository = new LoginRepository();
        startTime = 0;
        active = true;
    }

    public void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void startCountdown() {
        // Ten-second timeout ticking once a second; the ticks only log. If login has not answered
        // by then, onFinish falls back to navigateToHome, not the login path.
        countDownTimer = new CountDownTimer(10 * 1000L, 1 * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.debugLong(TAG, "millisUntilFinished = " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (!isActive()) {
                    setActive(true);
                    navigateToHome();
                }
            }
        };

        countDownTimer.start();
    }

    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * True lays content out under the status bar; false hides the navigation bar with sticky
     * immersive behaviour while laying out behind it.
     */
    public void setImmersiveMode(Window window, boolean isImmersive) {
        if (isImmersive) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void checkLoginState() {
        boolean autoLogin = LoginStatusManager.getInstance().isAutoLogin();
        if (autoLogin) {
            String userName = LoginStatusManager.getInstance().getUserName();
            String password = LoginStatusManager.getInstance().getPassword();
            // Auto-login is on but a credential is missing: all login state is reset, so the next
            // start takes the non-auto path, and routing happens without any network call.
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                LoginStatusManager.getInstance().setAutoLogin(false);
                LoginStatusManager.getInstance().setManualLogin(false);
                LoginStatusManager.getInstance().setLogin(false);
                LoginStatusManager.getInstance().setUserName("");
                LoginStatusManager.getInstance().setPassword("");
                LoginStatusManager.getInstance().setDisplayedUserName("");
                UserSession.getInstance().clear();
                navigateToHome();
                return;
            }
            // active goes false before login starts, so even an immediate callback sees the
            // attempt as pending. If login answers before startCountdown, the timer still starts,
            // but its onFinish finds active true and does nothing.
            setActive(false);
            loginWithCredentials(userName, password);
            startCountdown();
        } else {
            navigateToHome();
        }
    }

    /**
     * The only difference between the two outcomes is whether saved login history exists; both
     * receive the same remaining delay.
     */
    public final void navigateToHome() {

        long DELAYED_TIME = repository.getRemainingWaitMillis(startTime);
        Logger.debugLong(TAG, "DELAYED_TIME = " + DELAYED_TIME);

        List<LoginHistory> list = repository.getLoginHistory();
        if (list == null || list.size() == 0) {
            if (this.isAlive()) {
                this.getView().showLoginDelayed(DELAYED_TIME);
            }
        } else {
            if (this.isAlive()) {
                this.getView().showHistoryDelayed(DELAYED_TIME);
            }
        }
    }

    /**
     * Reached after an auto-login attempt ends, whether it succeeded, failed or errored.
     */
    public final void navigateToLogin() {
        long DELAYED_TIME = repository.getRemainingWaitMillis(startTime);
        Logger.debugLong(TAG, "DELAYED_TIME = " + DELAYED_TIME);

        if (this.isAlive()) {
            this.getView().showLoginWithDelay(DELAYED_TIME);
        }
    }

    /**
     * The boolean sent is the inverse of the cached show_agreement_dialog value, which defaults to
     * true, so false is sent until that value is stored as false.
     */
    public void checkOnlineVersion() {
        boolean isShown = CacheManager.getInstance()
                .getBoolean("show_agreement_dialog", true);
        repository.sendVerificationCode("AUTOCUE_ANDROID_ONLINE_VERSION", !isShown,
                new ResultCallback<String, String>() {
                    @Override
                    public void onSuccess(@NonNull String response) {

                    }

                    @Override
                    public void onFailure(@NonNull String errorCode, @Nullable Exception e) {

                    }

                    @Override
                    public void onError(@NonNull String error) {

                    }
                });
    }

    /**
     * Success stores the returned user, sets the auto, manual and login flags and saves the
     * credentials; failure and error change no stored state and only route.
     */
    public final void loginWithCredentials(String userName, String password) {
        repository.loginWithPassword(userName, password, new ResultCallback<User, String>() {
            @Override
            public void onSuccess(@NonNull User forceOffline) {
                if (!isActive()) {
                    setActive(true);
                    cancelCountdown();
                    // The saved phone and password come from the returned User, not from the
                    // arguments, so the values in that response replace what was stored.
                    UserSession.getInstance().setUser(forceOffline);
                    LoginStatusManager.getInstance().setAutoLogin(true);
                    LoginStatusManager.getInstance().setManualLogin(true);
                    LoginStatusManager.getInstance().setLogin(true);
                    LoginStatusManager.getInstance().setDisplayedUserName(forceOffline.getPhone());
                    LoginStatusManager.getInstance().setUserName(forceOffline.getPhone());
                    LoginStatusManager.getInstance().setPassword(forceOffline.getPass());
                    repository.saveConfig(forceOffline.getPhone(), forceOffline.getPass());
                    navigateToLogin();
                }
            }

            @Override
            public void onFailure(@NonNull String errorCode, @Nullable Exception e) {
                if (!isActive()) {
                    setActive(true);
                    cancelCountdown();
                    navigateToLogin();
                }
            }

            @Override
            public void onError(@NonNull String error) {
                if (!isActive()) {
                    setActive(true);
                    cancelCountdown();
                    navigateToLogin();
                }
            }
        });
    }

    public void onViewClosed() {
    }
}
