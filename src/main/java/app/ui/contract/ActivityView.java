/*
 * Declares what an activity-backed screen offers the code that drives it: loading, empty and error
 * states, messages, a two-button dialog, keyboard and input access, a timer display and a
 * login-success hook. finish2 is redeclared from Navigator.
 */
package app.ui.contract;

import android.app.Activity;

import app.api.core.Navigator;

public interface ActivityView extends Navigator {

    void setBackVisibility(int visibility);

    void showMessage(int resId);

    void showNetworkError();

    void showEmptyView();

    void showLoading();

    void dismissLoading();

    void setEditable(boolean editable);

    void showDialog(String title, String message, String leftButtonTitle, String rightButtonTitle);

    void showError(String errorMessage);

    void hideKeyboard();

    void updateTimer(long progress, int total);

    @Override
    void finish2();

    String getInputText();

    Activity getActivity();

    void onLoginSuccess();
}
