package app.ui.contract;

import android.content.Intent;
import android.graphics.Rect;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

import com.beltatra.tici.module.bean.PlayScript;

import java.util.List;

/**
 * Contract for a playback screen covering script list, range, speed, favorite and mute state, and
 * confirm and share dialogs.
 */
public interface PlayView extends Navigator {

    void showScripts(List<PlayScript> items);

    Rect getScreenBounds();

    void showShare(String path, String subtitle1, String subtitle2, String duration);

    void setRange(int maxValue, int value);

    void showReplay();

    void setPlaying(boolean isPlaying);

    void setFavorite(boolean isFavorite);

    void setMuted(boolean isMuted);

    /**
     * Speed is given as a percentage.
     */
    void setSpeed(int percentage);

    void showNextPage();

    void startActivityFor(Intent intent, Class<?> destination);

    void hideProgress();

    void showLoading();

    void dismissLoading();

    void startPlayback();

    void stopPlayback();

    /**
     * Button labels are string resource ids, while file path and title are raw text.
     */
    void showConfirm(String filePath, String title, @StringRes int negativeText, @StringRes int positiveText);
}
