/*
 * Declares loading, paged refresh and load-more completion, load-more enabling, a title resource,
 * content or empty states, and string toasts.
 */
package app.ui.contract;

import app.api.core.Navigator;

public interface StateView extends Navigator {
    void showLoading();
    void dismissLoading();
    void finishLoadMore(boolean value);
    void finishRefresh(boolean value);
    void setLoadMoreEnabled(boolean enabled);
    void setTitle(int resId);
    void showContent();
    void showEmpty();
    void showToast(String text);
}
