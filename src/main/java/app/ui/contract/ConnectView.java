package app.ui.contract;

import app.api.core.Navigator;

/**
 * Screen contract for the LED banner settings: labels, flags and enabled state.
 */
public interface ConnectView extends Navigator {
    void onDisabled();
    void onEnabled();
    void onFlagOneChanged(boolean value);
    void onFlagTwoChanged(boolean value);
    void onPrimaryLabelChanged(String text);
    void onSecondaryLabelChanged(String text);
    void onSettingsLoaded(String text1, String text2, boolean value, boolean value2);
    void showSettings(String text1, String text2, boolean value, boolean value2);
}
