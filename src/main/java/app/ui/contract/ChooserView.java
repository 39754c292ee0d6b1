/*
 * Beyond Navigator, exposes the host Activity, a loading state that isLoading can query, text and
 * visibility setters, and progress updates. It also has three dialog calls, of which the rationale
 * and settings dialogs carry a request code.
 */
package app.ui.contract;

import android.app.Activity;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

/**
 * Screen contract for extracting a video from a pasted link: its input, progress and dialogs.
 */
public interface ChooserView extends Navigator {
    Activity getActivity();
    void showMessage(@StringRes int resId);
    void hideLoading();
    boolean isLoading();
    void setButtonText(int resId);
    void setInputText(String text);
    void setTitle(int resId);
    void setVisibility(int visibility);
    void showDialog(String text1, String text2, int resId3, int resId4);
    void showLoading(int value);
    void showProgress(int resId);
    void showRationaleDialog(String text1, String text2, String text3, String text4, int requestCode);
    void showSettingsDialog(String text1, String text2, String text3, String text4, int requestCode);
    void updateProgress(String text);
}
