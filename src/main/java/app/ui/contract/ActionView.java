package app.ui.contract;

import android.app.Activity;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for one configurable action with its label, state and result.
 */
public interface ActionView extends Navigator {
    /**
     * Time value in milliseconds.
     */
    void setActionTime(long timeMs);
    void setActionCount(int count);
    void setActionTitle(String title);
    void setActionText(String text);
    void setActionUrl(String url);
    void setActionHint(String hint);
    void setActionLabel(String label);
    void setActionPosition(int position);
    /**
     * Result code sent back for the action.
     */
    void setActionResult(int resultCode);
    void setActionEnabled(boolean enabled);
    void setActionItem(@StringRes int nameRes, @DrawableRes int iconRes);
    void performAction();
    Activity getActivity();
    void showLoading();
    void dismissLoading();
    void showMessage(@StringRes int resId);
    void showErrorMessage(@StringRes int resId);
    @Override
    void finish2();
}
