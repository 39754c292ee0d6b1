package app.ui.contract;

import app.api.core.Navigator;

/**
 * Screen contract for opening the next screen after a delay.
 */
public interface TimeView extends Navigator {
    void showHistoryDelayed(long millis);
    void showLoginDelayed(long millis);
    void showLoginWithDelay(long millis);
}
