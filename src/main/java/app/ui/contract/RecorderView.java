/*
 * Declares a camera screen that hands out its Activity and a CameraX PreviewView. It takes setters
 * for the overlay board (rotation, visibility, lines, roll speed, hint, idiot mode and text),
 * start and stop buttons, a timer, and the torch icon. It also switches between idle and recording
 * states and shows a permission dialog with a request code.
 */
package app.ui.contract;

import android.app.Activity;

import androidx.camera.view.PreviewView;

import app.api.core.Navigator;

public interface RecorderView extends Navigator {
    Activity getActivity();
    @Override
    void finish2();
    PreviewView getPreviewView();
    void finishView();
    void refreshBoard();
    void setBoardRotation(float rotation);
    void setBoardVisible(boolean visible);
    void setFlipButtonVisibility(int visibility);
    void setHintText(String text);
    void setHintTextSize(float size);
    void setHintVisibility(int visibility);
    void setIdiotMode(int value);
    void setIdiotText(String text);
    void setLineCount(int value);
    void setRollSpeed(int value);
    void setShootTimeLabel(int resId);
    void setStartVisibility(int visibility);
    void setStopVisibility(int visibility);
    void setTimerText(String text);
    void setTorchIcon(int resId);
    void showIdleUi();
    void showPermissionDialog(String title, String message, String positiveText, String negativeText, int requestCode);
    void showRecordingUi();
    void showToast(int resId);
    void startTimerUi();
    void stopTimerUi();
}
