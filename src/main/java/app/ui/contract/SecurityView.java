/*
 * Only declares callbacks: setting the title, showing one of two item sets, a confirmation dialog
 * built from string resources, and opening a screen by class.
 */
package app.ui.contract;

import app.api.core.Navigator;

/**
 * Screen contract for the security settings: entries by channel, the log-out confirmation and the
 * entries' screens.
 */
public interface SecurityView extends Navigator {
    void setTitle(int resId);
    void showReviewItems();
    void showNormalItems();
    void showConfirmDialog(int messageRes, int cancelRes, int confirmRes);
    void openActivity(Class<?> cls);
}
