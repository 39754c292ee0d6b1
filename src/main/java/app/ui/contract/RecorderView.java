package app.ui.contract;

import android.app.Activity;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.camera.view.PreviewView;

import app.api.core.Navigator;

/**
 * Screen contract for recording: controls, output settings and live status.
 */
public interface RecorderView extends Navigator {
    void resetRecorder();
    void startRecording();
    void pauseRecording();
    void stopRecording();
    void setOutputPath(String path);
    void setFileName(String name);
    void setMaxDuration(int seconds);
    void setChannelCount(int count);
    void setBitrate(int bitrate);
    /**
     * Sample rate in hertz, matching the name of the parameter.
     */
    void setSampleRate(int sampleRateHz);
    void setProgress(float progress);
    void setStatusText(String text);
    void setVolume(float volume);
    void setVolumeLevel(int level);
    void setIconRes(@DrawableRes int resId);
    void setRecordingState(int state);
    /**
     * Elapsed recording time in whole seconds.
     */
    void setElapsedSeconds(int seconds);
    void setRecordEnabled(boolean enabled);
    Activity getActivity();
    void showTrackInfo(String title, String artist, String album, String lyricist, int duration);
    void showMessage(@StringRes int resId);
    void finishRecording();
    @Override
    void finish2();
    /**
     * Camera preview surface from CameraX that the presenter binds to.
     */
    PreviewView getPreviewView();
}
