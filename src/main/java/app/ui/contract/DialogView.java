package app.ui.contract;

import android.app.Activity;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Dialog contract for showing track details and an icon.
 */
public interface DialogView extends Navigator {
    Activity getActivity();
    void showTrackInfo(String title, String artist, String album, String lyricist, int duration);
    void showMessage(@StringRes int resId);
    void setIconRes(@DrawableRes int resId);
}
