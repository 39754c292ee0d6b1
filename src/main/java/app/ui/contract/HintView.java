package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Contract for showing warnings and hints as raw text or a string resource.
 */
public interface HintView extends Navigator {

    void showWarning(String message);

    void showHint(String message);

    void showHintRes(@StringRes int resId);
}
