/*
 * Declares loading and two message calls, one annotated @StringRes and one a plain int, plus
 * setters for balance, the bind button, withdraw enabling and a nickname.
 */
package app.ui.contract;

import android.content.Intent;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

public interface ForwardView extends Navigator {
    void showLoading();
    void dismissLoading();
    void showMessage(@StringRes int resId);
    void setBalance(String text);
    void setBindButtonText(int resId);
    void setWithdrawEnabled(boolean enabled);
    void setWxNickname(String text);
    void showMessageRes(int resId);
}
