package app.ui.contract;

import app.api.core.Navigator;

/**
 * Screen contract for current, total and remaining time values.
 */
public interface TimeView extends Navigator {
    void showHistoryDelayed(long millis);
    void showLoginDelayed(long millis);
    void showLoginWithDelay(long millis);
}
