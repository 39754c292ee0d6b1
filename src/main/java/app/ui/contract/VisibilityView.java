package app.ui.contract;

import app.api.core.Navigator;

/**
 * Shows or hides the screen, with separate visibility for its top, center and bottom areas.
 */
public interface VisibilityView extends Navigator {
    void finishLoadMore(boolean value);
    void finishRefresh(boolean value);
    void setLoadMoreEnabled(boolean enabled);
    void showContent();
    void showEmpty();
}
