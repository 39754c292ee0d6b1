/*
 * Declares showing or hiding the whole view, and separately its top, centre and bottom parts.
 */
package app.ui.contract;

import app.api.core.Navigator;

public interface ToggleView extends Navigator {
    void show();
    void hide();
    void setTopVisible(boolean visible);
    void setCenterVisible(boolean visible);
    void setBottomVisible(boolean visible);
}
