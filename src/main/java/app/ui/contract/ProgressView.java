/*
 * Declares loading, @StringRes messages, finish2, a title resource, and a countdown in
 * milliseconds labelled by a resource id.
 */
package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

public interface ProgressView extends Navigator {
    void showLoading();
    void dismissLoading();
    void showMessage(@StringRes int resId);
    @Override
    void finish2();
    void setTitle(int resId);
    void startCountdown(long millis, int resId);
}
