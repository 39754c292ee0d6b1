package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Contract for an input field's hint and error, given as text or a string resource.
 */
public interface InputView2 extends Navigator {

    void showInputHint(String hint);

    void showInputError(String errorMessage);

    void showInputRes(@StringRes int stringResId);
}
