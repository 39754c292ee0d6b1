package app.ui.contract;

import app.api.core.Navigator;

/**
 * Screen contract for a scrolling board: content, mode, line count, roll speed, rotation and mirror.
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
