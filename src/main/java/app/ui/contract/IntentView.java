/*
 * Declares loading, a confirm dialog with @StringRes button labels, closing through finish2 or
 * finishView, a title, and a toast taking a resource id.
 */
package app.ui.contract;

import android.content.Intent;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

public interface IntentView extends Navigator {
    void showLoading();
    void dismissLoading();
    void showConfirmDialog(String message, String notifyTitle, @StringRes int positiveResId, @StringRes int negativeResId);
    @Override
    void finish2();
    void finishView();
    void setTitle(int resId);
    void showToast(int resId);
}
