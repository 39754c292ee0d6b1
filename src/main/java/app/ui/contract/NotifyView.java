package app.ui.contract;

import app.api.core.Navigator;

/**
 * Screen contract for notifications tracked by a response code.
 */
public interface NotifyView extends Navigator {
    void showNotification(int response, String message);
    /**
     * Cancels the notification shown with this response code.
     */
    void cancelNotification(int response);
    void clearNotifications();
    void setNotifyTitle(String notifyTitle);
    void showNotifyPanel();
}
