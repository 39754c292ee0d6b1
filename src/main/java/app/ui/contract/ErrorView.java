package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for an error shown as text or as a string resource.
 */
public interface ErrorView extends Navigator {
    void showLoading();
    void dismissLoading();
    void showErrorText(String text);
    void showMessage(@StringRes int resId);
}
