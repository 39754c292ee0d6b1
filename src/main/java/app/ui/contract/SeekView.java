package app.ui.contract;

import app.api.core.Navigator;

/**
 * Screen contract for a seek bar with its range and position.
 */
public interface SeekView extends Navigator {
    void setSeekLabel(String label);
    void setSeekMin(int min);
    void setSeekMax(int max);
    void setSeekPosition(int position);
    /**
     * Progress given as a float, separate from the int position.
     */
    void setSeekProgress(float progress);
    void setSeekEnabled(boolean enabled);
    void resetSeek();
}
