/*
 * Declares a paged list's refresh and load-more completion, a has-more flag, content or empty
 * states, messages, and finish2.
 */
package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

public interface NavigationView extends Navigator {
    void showMessage(@StringRes int resId);
    @Override
    void finish2();
    void finishLoadMore(boolean value);
    void finishRefresh(boolean value);
    void setHasMore(boolean value);
    void showContent();
    void showEmpty();
}
