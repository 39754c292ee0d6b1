package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for asking for a permission, then moving on to another screen or showing an
 * error.
 */
public interface PermissionView extends Navigator {
    void showLoading();
    void dismissLoading();
    void requestPermission();
    void navigateTo(Class<?> target);
    void showMessage(@StringRes int resId);
    void showErrorMessage(@StringRes int resId);
    @Override
    void finish2();
}
