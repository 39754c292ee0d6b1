/*
 * Beyond Navigator, exposes the host Activity and takes logo, splash, version and account setters,
 * contact visibility, and download progress. It also shows four dialogs: network tips and update,
 * each with copy text and a flag, and permission and settings, each carrying a request code.
 */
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
    /**
     * Only setLogo and showMessage carry resource-type annotations. setSplashLogo,
     * setDouyinAccount and the other int resource setters get no lint check on the resource kind.
     */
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
    void showDownloadProgress(String content, int align, int type);
    void showNetworkTipsDialog(String title, String message, String top, String bottom, String copyText, boolean complete);
    void showPermissionDialog(String title, String message, String positive, String negative, int requestCode);
    void showSettingDialog(String title, String message, String positive, String negative, int requestCode);
    void showTitle(int resId);
    void showUpdateDialog(String title, String content, String top, String bottom, String copyContent, boolean exit);
}
