/*
 * Adds to Navigator setters for content, four layout ids, and board and content rotation as
 * floats. It also sets font size and speed both as values and as progress, sets mirroring, and
 * shows or hides its panel and controls.
 */
package app.ui.contract;

import app.api.core.Navigator;

/**
 * Screen contract for the teleprompter board: content, layout, rotation, font size, speed and mirror.
 */
public interface PlayerView extends Navigator {
    void applyFontSize(int value);
    void hidePanel();
    void refreshLayout();
    void setBoardLayout(int resId1, int resId2, int resId3, int resId4);
    void setBoardRotation(float rotation);
    void setContent(String text);
    void setContentRotation(float rotation);
    void setControlsVisible(boolean visible);
    void setFontSize(int value);
    void setFontSizeProgress(int resId);
    void setMirror(boolean value);
    void setSpeed(int value);
    void setSpeedLevel(int value);
    void setSpeedProgress(int resId);
    void setTitle(int resId);
    void showPanel();
}
