package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for player controls and playback state.
 */
public interface PlayerView extends Navigator {
    void playPrevious();
    void playNext();
    void pausePlayback();
    /**
     * Bounds of the player in left, top, right, bottom order.
     */
    void setPlayerBounds(int left, int top, int right, int bottom);
    /**
     * Position and duration are in whole seconds.
     */
    void setPlayerPosition(int seconds);
    void setBufferedPosition(int seconds);
    void setDuration(int seconds);
    void setLoopCount(int count);
    void setMuted(boolean muted);
    void setRepeatMode(int mode);
    void setPlaybackSpeed(float speed);
    void setPlayEnabled(boolean enabled);
    void setVolume(float volume);
    void setTrackTitle(String title);
    void setTrackIndex(int index);
    void showMessage(@StringRes int resId);
}
