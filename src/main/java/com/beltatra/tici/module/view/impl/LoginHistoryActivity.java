package com.beltatra.tici.module.view.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.presenter.LoginHistoryPresenter;
import app.ui.contract.MessageView2;
import app.client.core.util.statusbar.StatusBarHelper;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.module.base.NoneItemAnimator;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;

/**
 * Displays the list of previous logins and the actions to manage it through
 * {@link MessageView2}. The class delegates the work to
 * {@link LoginHistoryPresenter} and keeps navigation inside the activity.
 */
public class LoginHistoryActivity
    extends MVPBaseActivity<MessageView2, LoginHistoryPresenter>
    implements MessageView2
{
    public View statusBarView;
    public ActivityResultLauncher<Intent> historyLauncher;
    public TextView titleText;
    public TextView managerText;
    public RecyclerView historyList;

    /**
     * Sets the login history layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_login_history);
    }

    /**
     * Looks up the views, sets up the status bar and prepares the history list.
     */
    @Override
    public void bindViews()
    {
        statusBarView = findViewById(R.id.v_status_bar);
        titleText = findViewById(R.id.tv_title);
        managerText = findViewById(R.id.tv_manager);
        historyList = findViewById(R.id.rv_histories);

        StatusBarHelper.setStatusBarAlpha(this, 0);
        StatusBarHelper.setStatusBarView(this, statusBarView);
        StatusBarHelper.setStatusBarLightMode(getWindow(), true);

        // The list is set up in bindViews, so the presenter's initView runs before this activity's
        // own initView and initData.
        setupHistoryList();
    }

    /**
     * Provides the presenter implementing the behaviours declared in
     * {@link MessageView2}.
     */
    @Override
    public LoginHistoryPresenter createPresenter()
    {
        return new LoginHistoryPresenter();
    }

    /**
     * Lets the presenter show its tip and registers the activity result launcher.
     */
    @Override
    public void initView()
    {
        presenter.showLoginTip();
        // The launcher is registered during setup because registration after the activity starts
        // throws. navigateTo relies on it.
        historyLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onHistoryResult);
    }

    /**
     * Sets the layout manager, lets the presenter attach its adapter, then
     * disables change animations.
     */
    public final void setupHistoryList()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        historyList.setLayoutManager(layoutManager);
        // The layout manager is set before the presenter attaches to the list.
        presenter.initView(this, historyList);

        // NoneItemAnimator replaces the default animator. The cast below assumes it extends
        // SimpleItemAnimator; otherwise a ClassCastException is thrown.
        historyList.setItemAnimator(new NoneItemAnimator());
        SimpleItemAnimator animator = (SimpleItemAnimator) historyList.getItemAnimator();
        if (animator != null)
        {
            // Change animations are turned off and set to zero duration, so updated rows are
            // redrawn in place without a cross-fade flicker.
            animator.setSupportsChangeAnimations(false);
            animator.setChangeDuration(0);
        }
    }

    /**
     * Lets the presenter toggle edit mode when the user taps the manage label.
     */
    @Override
    public void initData()
    {
        managerText.setOnClickListener(this::onManageClick);
    }

    /**
     * Closes the activity.
     */
    @Override
    public void finish2()
    {
        finish();
    }

    /**
     * Opens the given activity with type 1 and waits for its result.
     */
    @Override
    public void navigateTo(Class<?> targetActivity)
    {
        Intent intent = new Intent(this, targetActivity);
        // Type 1 is passed to the target, and its result returns through onHistoryResult.
        intent.putExtra("type", 1);
        historyLauncher.launch(intent);
    }

    /**
     * Opens the given activity with type 0 and closes this one.
     */
    @Override
    public void openPage(Class<?> targetActivity)
    {
        Intent intent = new Intent(this, targetActivity);
        // Type 0 is passed, and this screen finishes right away, so back navigation skips the
        // history list.
        intent.putExtra("type", 0);
        startActivity(intent);
        finish();
    }

    /**
     * Sets the text of the manage label.
     */
    @Override
    public void showToast(int sum)
    {
        // The int is used as a string resource ID, not as a number to display.
        managerText.setText(sum);
    }

    /**
     * Shows the loading dialog.
     */
    @Override
    public void showLoading()
    {
        getLoadingDialog().show();
    }

    /**
     * Opens the main screen and closes this one.
     */
    @Override
    public void onLoginSuccess()
    {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Shows a confirmation dialog whose positive button lets the presenter
     * delete the history.
     */
    @Override
    public void showMessages(int content, int content2, int content3, int content4)
    {
        String title = getString(content);
        String message = getString(content2);
        CustomAlertDialog alertDialog = showAlertDialogWithStyle(title, message, CustomAlertDialog.DISPLAY.CUSTOM_IOS);
        // Auto-dismiss closes the dialog after either button. The negative action does nothing
        // else.
        alertDialog.setDismissOnClick(true);
        alertDialog.setNegativeButton(content3, view -> {});
        // Only the positive button reaches the presenter's delete. Cancelling leaves the history
        // as it is.
        alertDialog.setPositiveButton(content4, view -> onConfirmDeleteClick(view));
        alertDialog.show();
    }

    /**
     * Sets the title text.
     */
    @Override
    public void showMessage(int title)
    {
        titleText.setText(title);
    }

    /**
     * Forwards the activity result to the presenter.
     */
    private void onHistoryResult(ActivityResult result)
    {
        presenter.onLoginResult(result);
    }

    /**
     * Manage button click handler. Informs the presenter to toggle edit mode.
     */
    private void onManageClick(View view)
    {
        presenter.toggleEditMode();
    }

    /**
     * Destructive confirmation click handler. Executes the deletion routine
     * inside the presenter.
     */
    private void onConfirmDeleteClick(View view)
    {
        presenter.deleteHistory();
    }
}
