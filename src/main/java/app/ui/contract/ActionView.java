/*
 * Declares what an implementing screen offers beyond Navigator: loading indicators, messages,
 * closing, and setters for price, discount, phone, VIP and pay-button text, plus a pay result
 * built from two resource ids.
 */
package app.ui.contract;

import android.content.Context;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

public interface ActionView extends Navigator {
    void showLoading();
    void dismissLoading();
    void showMessage(@StringRes int resId);
    @Override
    void finish2();
    void finishPage();
    Context getContext();
    void hideLoading();
    void setCurrentPage(int value);
    void setDiscountText(String text);
    void setDiscountVisibility(int visibility);
    void setMaskedPhone(String text);
    void setOriginalPrice(String text);
    void setOriginalPriceVisibility(int visibility);
    void setPayAmount(String text);
    void setPayButtonText(int resId);
    void setPurchasable(boolean enabled);
    void setRefreshDelay(long millis);
    void setTitle(int resId);
    void setVipText(String text);
    void showPayResult(int resId1, int resId2);
}
