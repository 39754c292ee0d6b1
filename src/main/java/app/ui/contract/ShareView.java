package app.ui.contract;

import android.app.Activity;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for sharing: links, text, images, a poster with a QR code and platform targets.
 */
public interface ShareView extends Navigator {
    void setShareType(int type);
    void setShareUrl(String url);
    void setShareText(String text);
    void setImagePath(String path);
    void setPosterText(String text);
    void setPreviewRes(int resId);
    void setQrContent(String content);
    void shareToPlatform();
    void saveImage();
    /**
     * Width in pixels given to the poster bitmap that is rendered.
     */
    void setPosterWidth(int width);
    void setSaveEnabled(boolean enabled);
    void setTitle(String title);
    void showLoading();
    void dismissLoading();
    @Override
    void finish2();
    Activity getActivity();
    void showMessage(@StringRes int resId);
    void showErrorMessage(@StringRes int resId);
    void setItem(@StringRes int nameRes, @DrawableRes int iconRes);
    void setSpanCount(int count);
    void setMaxCount(int count);
    void setFileSize(long size);
    /**
     * Countdown value given in seconds.
     */
    void setCountdown(int seconds);
    void setCancelable(boolean cancelable);
}
