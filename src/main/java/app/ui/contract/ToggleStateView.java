package app.ui.contract;

import app.api.core.Navigator;

/**
 * Parameter names differ from the method names; each flag controls the area named by its method.
 */
public interface ToggleStateView extends Navigator {
    void finishLoadMore(boolean value);
    void finishRefresh(boolean value);
    void setLoadMoreEnabled(boolean enabled);
    void showContent();
    void showEmpty();
}
