package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for a numeric counter: setters for count, step, label, limit, offset and
 * maximum, four message styles and a string-resource message.
 */
public interface CounterView extends Navigator {

    void setCount(int count);

    void setStep(int value);

    void setLabelText(String which);

    void setLimit(int limit);

    void setOffset(int dayOffset);

    void setMaxCount(int maxCount);

    void showFailure(String message);

    void showSuccess(String updatedCount);

    void showInfo(String message);

    void showCaution(String message);

    void showMessageRes(@StringRes int resId);
}
