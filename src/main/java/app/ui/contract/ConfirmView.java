/*
 * Declares a confirm dialog, paged refresh and load-more controls, search text, soft-keyboard
 * hiding, loading and progress dialogs, and calls to open a video by string or show a result page.
 */
package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

public interface ConfirmView extends Navigator {
    void showConfirmDialog(String message, String notifyTitle, @StringRes int positiveResId, @StringRes int negativeResId);
    void finishLoadMore(boolean value);
    void finishRefresh(boolean value);
    void hideLoading();
    void hideSoftInput();
    void openVideo(String text);
    void setLoadMoreEnabled(boolean enabled);
    void setNoMoreData(boolean value);
    void setSearchText(String text);
    void showLoading(int value);
    void showProgressDialog(int resId);
    void showResultPage();
    void startRefresh();
    void updateLoadingText(String text);
}
