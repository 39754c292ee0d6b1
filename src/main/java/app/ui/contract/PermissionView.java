/*
 * Declares loading, messages, a bind-success callback, opening an activity by class, and confirm
 * and title text resources.
 */
package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

public interface PermissionView extends Navigator {
    void showLoading();
    void dismissLoading();
    void showMessage(@StringRes int resId);
    @Override
    void finish2();
    void onBindSuccess();
    void openActivity(Class<?> cls);
    void setConfirmText(int resId);
    void setTitle(int resId);
}
