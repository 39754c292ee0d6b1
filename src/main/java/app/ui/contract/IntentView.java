package app.ui.contract;

import android.content.Intent;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for a confirmation step before starting an Intent.
 */
public interface IntentView extends Navigator {
    void showLoading();
    void dismissLoading();
    void showConfirmDialog(String message, String notifyTitle, @StringRes int positiveResId, @StringRes int negativeResId);
    /**
     * target is given along with the Intent that is started.
     */
    void startIntent(Intent intent, Class<?> target);
    void showMessage(@StringRes int resId);
    @Override
    void finish2();
}
