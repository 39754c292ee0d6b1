package app.ui.contract;

import app.api.core.Navigator;

/**
 * Screen contract for the light stick: its colour, label and enabled state.
 */
public interface NotifyView extends Navigator {
    void onColorValueChanged(int value);
    void onDisabled();
    void onEnabled();
    void onLabelChanged(String text);
    void onSettingsLoaded(int resId1, String text2);
}
