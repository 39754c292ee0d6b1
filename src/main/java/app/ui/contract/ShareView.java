/*
 * Declares loading, messages and the Context, plus delayed or immediate refresh. It also covers a
 * code input area (its state, hint, tips and validity visibility), discount, original and final
 * price text, pay button and title resources, and a pay result from two resource ids.
 */
package app.ui.contract;

import android.content.Context;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

public interface ShareView extends Navigator {
    void showLoading();
    void dismissLoading();
    @Override
    void finish2();
    void showMessage(@StringRes int resId);
    Context getContext();
    void refreshDelayed(int resId);
    void refreshPage();
    void resetCodeViews();
    void setCodeAreaVisibility(int visibility);
    void setCodeHint(String text);
    void setCodeIdleState(boolean value);
    void setCodeInputEnabled(boolean enabled);
    void setCodeLoadingVisibility(int visibility);
    void setCodeText(String text);
    void setCodeTips(String text);
    void setCodeTipsVisibility(int visibility);
    void setCodeValidVisibility(int visibility);
    void setDiscountAmount(String text);
    void setDiscountVisibility(int visibility);
    void setFavourVisibility(int visibility);
    void setFinalPrice(String text);
    void setOriginalPrice(String text);
    void setPayButtonText(int resId);
    void setTitleText(int resId);
    void showPayResult(int resId1, int resId2);
}
