/*
 * Declares loading control, @StringRes messages, finish2 from Navigator's hierarchy, and a title
 * resource.
 */
package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

public interface LoadingView extends Navigator {
    void showLoading();
    void dismissLoading();
    void showMessage(@StringRes int resId);
    @Override
    void finish2();
    void setTitle(int resId);
}
