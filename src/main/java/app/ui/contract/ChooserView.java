package app.ui.contract;

import android.app.Activity;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for choosing one option from a list.
 */
public interface ChooserView extends Navigator {
    void setSubtitle(String subtitle);
    void setTitleText(String text);
    void setTitleRes(@StringRes int resId);
    void setSelectedIndex(int index);
    /**
     * Lets the caller check whether the chooser is open before acting on it.
     */
    boolean isChooserShowing();
    void confirmChoice();
    Activity getActivity();
    void showTrackInfo(String song, String artist, String album, String lyric, int duration);
    /**
     * Takes the same track fields as showTrackInfo, for the detailed display.
     */
    void showTrackInfoDetail(String song, String artist, String album, String lyric, int duration);
    void showConfirmDialog(String message, String notifyTitle, @StringRes int positiveResId, @StringRes int negativeResId);
    void showMessage(@StringRes int resId);
    void showWarning(@StringRes int resId);
    void showNotice(@StringRes int resId);
}
