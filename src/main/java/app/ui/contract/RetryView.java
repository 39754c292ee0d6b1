/*
 * Declares loading, closing, and showing and starting a video given by string.
 */
package app.ui.contract;

import app.api.core.Navigator;

public interface RetryView extends Navigator {
    void showLoading();
    void dismissLoading();
    void finishPage();
    void showVideo(String text);
    void startPlayback();
}
