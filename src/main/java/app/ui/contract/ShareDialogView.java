package app.ui.contract;

import android.app.Activity;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for the about screen: version, contacts, update and download progress, and its dialogs.
 */
public interface ShareDialogView extends Navigator {
    void showLoading();
    void dismissLoading();
    void setLogo(@DrawableRes int resId);
    void showMessage(@StringRes int resId);
    void dismissDownloadProgress();
    void dismissUpdateDialog();
    Activity getViewActivity();
    void setContactVisibility(int visibility);
    void setDouyinAccount(int resId);
    void setDownloadProgress(int resId);
    void setSplashLogo(int resId);
    void setSplashSlogan(int resId);
    void setVersionName(String text);
    void setWechatAccount(int resId);
    void showDownloadProgress(String text1, int resId2, int resId3);
    void showNetworkTipsDialog(String text1, String text2, String text3, String text4, String text5, boolean value);
    void showPermissionDialog(String text1, String text2, String text3, String text4, int requestCode);
    void showSettingDialog(String text1, String text2, String text3, String text4, int requestCode);
    void showTitle(int resId);
    void showUpdateDialog(String text1, String text2, String text3, String text4, String text5, boolean value);
}
