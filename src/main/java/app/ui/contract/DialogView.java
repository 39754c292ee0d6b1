package app.ui.contract;

import android.app.Activity;

import app.api.core.Navigator;

/**
 * Dialog contract for showing a title, a flash icon and the settings dialog.
 */
public interface DialogView extends Navigator {
    Activity getHostActivity();
    void setFlashIcon(int resId);
    void showSettingDialog(String text1, String text2, String text3, String text4, int requestCode);
    void showTitle(int resId);
}
