/*
 * Declares loading, closing through finish2 or closePage, a title by resource id, and string
 * toasts.
 */
package app.ui.contract;

import app.api.core.Navigator;

public interface EmptyView extends Navigator {
    void showLoading();
    void dismissLoading();
    @Override
    void finish2();
    void closePage();
    void setTitle(int resId);
    void showToast(String text);
}
