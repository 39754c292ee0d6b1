/*
 * Declares loading control, a title resource, and loading a URL string.
 */
package app.ui.contract;

import app.api.core.Navigator;

public interface ErrorView extends Navigator {
    void showLoading();
    void dismissLoading();
    void loadUrl(String text);
    void setTitle(int resId);
}
