package app.ui.contract;

import android.content.Intent;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for a forward action that launches an Intent.
 */
public interface ForwardView extends Navigator {
    void showLoading();
    void dismissLoading();
    void setForwardTitle(String title);
    void setForwardText(String text);
    void setForwardEnabled(boolean enabled);
    /**
     * target is given along with the Intent that is started.
     */
    void startIntent(Intent intent, Class<?> target);
    void showForwardError(@StringRes int resId);
    void showMessage(@StringRes int resId);
}
