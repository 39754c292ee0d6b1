package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for an empty state with loading and finish.
 */
public interface EmptyView extends Navigator {
    void showLoading();
    void dismissLoading();
    void showMessage(@StringRes int resId);
    @Override
    void finish2();
}
