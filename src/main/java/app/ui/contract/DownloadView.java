package app.ui.contract;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for the states of a download: started, progress, complete and failed.
 */
public interface DownloadView extends Navigator {
    void showLoading();
    void dismissLoading();
    /**
     * progress is paired with totalBytes, so the total is reported together with each progress
     * update.
     */
    void updateProgress(long totalBytes, int progress);
    void showDownloadStarted();
    void onDownloadComplete();
    void onDownloadFailed();
    void showMessage(@StringRes int resId);
    @Override
    void finish2();
}
