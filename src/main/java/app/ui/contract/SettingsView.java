package app.ui.contract;

import androidx.annotation.ColorInt;

import app.api.core.Navigator;

/**
 * Screen contract for one editable setting with its text fields and color.
 */
public interface SettingsView extends Navigator {
    void showLoading();
    void dismissLoading();
    void setSettingKey(String key);
    void setSettingTitle(String title);
    void setSettingValue(String value);
    void setSettingSummary(String summary);
    void setSettingDescription(String description);
    void setSettingText(String text);
    void setSettingHint(String hint);
    void setSettingLabel(String label);
    void setSettingPosition(int position);
    void setSettingIconRes(int iconResId);
    void setSettingEnabled(boolean enabled);
    /**
     * Color is given per key as a packed ARGB int.
     */
    void setSettingColor(String key, @ColorInt int color);
    void resetSettings();
}
