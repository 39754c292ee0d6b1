package app.ui.contract;

import app.api.core.Navigator;

/**
 * A paged list: its refresh and load-more state, and its content or empty view.
 */
public interface ToggleStateView extends Navigator {
    void finishLoadMore(boolean value);
    void finishRefresh(boolean value);
    void setLoadMoreEnabled(boolean enabled);
    void showContent();
    void showEmpty();
}
