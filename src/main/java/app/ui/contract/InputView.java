/*
 * Declares a form screen that returns its input through getInputText. It also takes content, sum,
 * time and title setters, submit enabling, a remind dialog, toasts by string or resource id, and
 * closing.
 */
package app.ui.contract;

import app.api.core.Navigator;

public interface InputView extends Navigator {
    void showLoading();
    void dismissLoading();
    String getInputText();
    @Override
    void finish2();
    void closePage();
    void hideSoftInput();
    void setActionVisibility(int visibility);
    void setContent(String text);
    void setSubmitEnabled(boolean enabled);
    void setSumText(String text);
    void setTime(String text);
    void setTimeVisibility(int visibility);
    void setTitle(int resId);
    void showRemindDialog(String text1, String text2, int resId3, int resId4);
    void showToast(String text);
    void showToastRes(int resId);
}
