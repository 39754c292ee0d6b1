/*
 * Declares loading, messages and closing, plus a header title, switching between register and
 * retrieve layouts, and a countdown in milliseconds labelled by a resource id.
 */
package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

public interface DownloadView extends Navigator {
    void showLoading();
    void dismissLoading();
    void showMessage(@StringRes int resId);
    @Override
    void finish2();
    void onRegisterSuccess();
    void setHeaderTitle(int resId);
    void showRegisterLayout();
    void showRetrieveLayout();
    void startCountdown(long millis, int resId);
}
