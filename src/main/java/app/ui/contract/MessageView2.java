package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Contract for a screen with a loading state, string-resource messages and toasts, navigation to
 * other classes and a login-success hook. showMessages takes four string resource ids.
 */
public interface MessageView2 extends Navigator {

    void showLoading();

    void dismissLoading();

    void showMessage(@StringRes int resId);

    @Override
    void finish2();

    void showToast(@StringRes int resId);

    void navigateTo(Class<?> clazz);

    void openPage(Class<?> clazz);

    void showMessages(@StringRes int titleRes, @StringRes int subtitleRes, @StringRes int timeMsg, @StringRes int timeOff);

    void onLoginSuccess();
}
