package app.ui.contract;

import app.api.core.Navigator;

/**
 * Screen contract for a seek bar with its range and position.
 */
public interface SeekView extends Navigator {
    void refreshLayout();
    void setBoardRotation(float rotation);
    void setContent(String text);
    void setLineCount(int value);
    void setMirror(boolean value);
    void setMode(int value);
    void setRollSpeed(int value);
}
