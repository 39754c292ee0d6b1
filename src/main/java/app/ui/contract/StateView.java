package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract combining visibility, loading and message display.
 */
public interface StateView extends Navigator {
    void show();
    void hide();
    void showLoading();
    void dismissLoading();
    void setTopVisible(boolean visible);
    void setCenterVisible(boolean visible);
    void setBottomVisible(boolean visible);
    void showMessage(@StringRes int resId);
}
