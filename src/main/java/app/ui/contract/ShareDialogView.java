package app.ui.contract;

import android.app.Activity;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Dialog contract for share options, with or without an image.
 */
public interface ShareDialogView extends Navigator {
    void showLoading();
    void dismissLoading();
    void showTrackInfo(String title, String artist, String album, String lyricist, int duration);
    void setShareTitleRes(@StringRes int resId);
    /**
     * Image to share, given as a URL together with its width and height.
     */
    void setShareImage(String url, int width, int height);
    void setShareTitle(String title);
    void setShareIcon(@DrawableRes int resId);
    void setCopyIcon(@DrawableRes int resId);
    void setLogo(@DrawableRes int resId);
    void setShareStyle(int style);
    void setShareColumns(int columns);
    void closeShareDialog();
    /**
     * encrypted is passed to the view together with the content to share.
     */
    void showShareDialog(String text, String copyText, String appName, String detail, String content, boolean encrypted);
    void showShareDialogWithImage(String text, String copyText, String appName, String detail, String content, boolean encrypted);
    /**
     * response is a result code given along with the share details.
     */
    void showShareInfo(String text, String copyText, String appName, String detail, int response);
    void showShareError(@StringRes int resId);
    Activity getActivity();
    void onShareCancelled();
    void showMessage(@StringRes int resId);
}
