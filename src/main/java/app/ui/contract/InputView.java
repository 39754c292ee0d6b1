package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for a single text input with hints, limits and errors.
 */
public interface InputView extends Navigator {
    void showLoading();
    void dismissLoading();
    void setHintText(String text);
    void setInputText(String text);
    void setInputType(int inputType);
    /**
     * Maximum length of the text that can be entered.
     */
    void setMaxLength(int maxLength);
    void setInputEnabled(boolean enabled);
    /**
     * Returns the text currently entered in the input.
     */
    String getInputText();
    void setErrorText(String text);
    void clearInput();
    void showConfirmDialog(String message, String notifyTitle, @StringRes int positiveResId, @StringRes int negativeResId);
    void showMessage(@StringRes int resId);
    @Override
    void finish2();
}
