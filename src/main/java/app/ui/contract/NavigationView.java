package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for moving between screens and showing alerts built from string resources.
 */
public interface NavigationView extends Navigator {
    void navigateTo(Class<?> target);
    void navigateHome();
    void showMessage(@StringRes int resId);
    void goBack();
    void showAlert(@StringRes int titleId, @StringRes int messageId, @StringRes int confirmId);
    @Override
    void finish2();
}
