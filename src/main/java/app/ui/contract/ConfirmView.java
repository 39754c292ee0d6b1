package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for a confirmation dialog: its texts, buttons and visibility of its areas.
 */
public interface ConfirmView extends Navigator {
    void show();
    void cancel();
    void confirm();
    void dismissConfirm();
    void setConfirmText(String text);
    void setConfirmTextRes(@StringRes int resId);
    void setConfirmMessage(String message);
    void setCancelText(String text);
    void setConfirmEnabled(boolean enabled);
    /**
     * Takes the message and title as text and the button labels as string resources.
     */
    void showConfirmDialog(String message, String notifyTitle, @StringRes int positiveResId, @StringRes int negativeResId);
    void setTopVisible(boolean visible);
    void setBottomVisible(boolean visible);
    void setCenterVisible(boolean visible);
    void showNotice(@StringRes int resId);
}
