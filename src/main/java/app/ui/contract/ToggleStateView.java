package app.ui.contract;

import app.api.core.Navigator;

/**
 * Parameter names differ from the method names; each flag controls the area named by its method.
 */
public interface ToggleStateView extends Navigator {
    void show();
    void hide();
    void setTopVisible(boolean right);
    void setCenterVisible(boolean left);
    void setBottomVisible(boolean middle);
}
