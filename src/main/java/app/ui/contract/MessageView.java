package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for showing plain text or a string resource.
 */
public interface MessageView extends Navigator {
    void showText(String text);
    void showMessage(@StringRes int resId);
}
