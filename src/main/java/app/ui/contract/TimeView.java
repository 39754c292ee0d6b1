package app.ui.contract;

import app.api.core.Navigator;

/**
 * Screen contract for current, total and remaining time values.
 */
public interface TimeView extends Navigator {
    void setCurrentTime(long time);
    void setTotalTime(long time);
    void setRemainingTime(long time);
}
