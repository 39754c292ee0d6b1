/*
 * The view half of the script editor. It binds the controls, passes its arguments to
 * PlayScriptPresenter2 in initView, and in initData turns clicks, touches and text edits into
 * presenter calls. Everything the presenter shows comes back through the InputView methods. These
 * only set text, visibility and enabled state on the bound views, show dialogs and toasts, or
 * finish the host activity.
 */
package com.beltatra.tici.module.view.impl;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.common.lib.ui.input.KeyboardUtils;
import app.log.util.ToastUtil;
import app.presenter.PlayScriptPresenter2;
import app.ui.contract.InputView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.BaseFragment;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;

/**
 * The script editor: text, character count and read time, save, and import from a share link.
 */
public class EditPlayScriptFragment extends BaseFragment<InputView, PlayScriptPresenter2> implements InputView {

    public ImageButton backButton;
    public TextView titleText, sumText, timeText;
    public Button saveButton, importButton;
    public EditText contentEdit;

    @Override
    public PlayScriptPresenter2 createPresenter() {
        return new PlayScriptPresenter2();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_play_script;
    }

    @Override
    public void bindViews() {
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        saveButton = findViewById(R.id.btn_save);
        importButton = findViewById(R.id.btn_import);
        contentEdit = findViewById(R.id.et_content);
        sumText = findViewById(R.id.tv_sum);
        timeText = findViewById(R.id.tv_time);
    }

    @Override
    public void initView() {
        // The arguments are the Bundle that EditPlayScriptContainerActivity set from its launch
        // extras; this runs before any listener is wired.
        presenter.init(getArguments());
    }

    @Override
    public void initData() {
        // Finishes the whole host activity, not just this fragment.
        backButton.setOnClickListener(v -> finish());
        // Both buttons read the text at click time, not when the listener is set.
        saveButton.setOnClickListener(v -> presenter.submitScript(getInputText()));
        importButton.setOnClickListener(v -> presenter.parseShareUrl(getInputText()));
        contentEdit.setOnTouchListener((v, event) -> {
            presenter.handleTouch(event);
            // Returning false lets the EditText still handle the touch for cursor, selection and
            // scrolling; the presenter only observes it.
            return false;
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, including text put in through setContent, since setText
                // notifies TextWatchers.
                presenter.refreshTimeText();
            }
        });
    }

    @Override
    public String getInputText() {
        return contentEdit.getText().toString();
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void hideSoftInput() {
        // Uses the EditText to hide the keyboard; requireContext throws if the fragment is
        // detached.
        KeyboardUtils.hideKeyboard(requireContext(), contentEdit);
    }

    @Override
    public void setActionVisibility(int visibility) {
        // Only the save button is affected; the import button stays as it is.
        saveButton.setVisibility(visibility);
    }

    @Override
    public void setContent(String text) {
        contentEdit.setText(text);
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    @Override
    public void setSumText(String text) {
        sumText.setText(text);
    }

    @Override
    public void setTime(String text) {
        timeText.setText(text);
    }

    @Override
    public void setTimeVisibility(int visibility) {
        timeText.setVisibility(visibility);
    }

    @Override
    public void setTitle(int resId) {
        // Takes a string resource id, not text.
        titleText.setText(resId);
    }

    /**
     * The script quota is used up: the membership screen.
     */
    @Override
    public void showRemindDialog(String title, String message, int negativeText, int positiveText) {
        // showAlertDialog dismisses any earlier dialog and returns this one unshown; both button
        // labels are string resource ids.
        CustomAlertDialog dialog = showAlertDialog(title, message);
        // The positive button opens UpgradeMemberActivity with an empty Intent; only the negative
        // button dismisses the dialog here.
        dialog.setPositiveButton(getString(positiveText), v -> startActivity(new Intent(), UpgradeMemberActivity.class));
        dialog.setNegativeButton(getString(negativeText), v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void showToast(String text) {
        // Goes through ToastUtil rather than BaseFragment's context-bound showMessage.
        ToastUtil.show(text);
    }

    @Override
    public void showToastRes(int resId) {
        ToastUtil.show(resId);
    }
}
