/*
 * Runs the account-cancellation screen. It asks the view for a confirmation dialog, and on
 * confirmation shows loading, waits two seconds on the main handler, then wipes the local account.
 * The wipe deletes the stored account through the repository, resets every login flag and stored
 * credential, clears UserSession and posts close and cancel events. It then routes to the login
 * screen or the login-history screen, depending on whether any history is left.
 */
package app.presenter;

import android.content.Intent;

import app.api.core.WeakHolder;
import app.api.callback.LoginHistoryCallback;
import app.api.impl.LoginHistoryRepo;
import app.account.LoginStatusManager;
import app.account.UserSession;
import app.event.OverlayCloseEvent;
import app.event.CancelAccountEvent;
import app.media.util.AppContext;
import app.media.util.EventBusHelper;
import app.ui.contract.IntentView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.LoginHistory;
import com.beltatra.tici.module.view.impl.LoginActivity;
import com.beltatra.tici.module.view.impl.LoginHistoryActivity;

import java.util.List;

/**
 * 注销账号 Presenter：确认、清空本地数据
 */
public class CancelAccountPresenter extends WeakHolder<IntentView> {
    /**
     * Used first to delete the current account and then to read what login history remains; the
     * constructor creates it.
     */
    public LoginHistoryCallback accountRepository; // 数据层仓库对象

    public CancelAccountPresenter() {
        this.accountRepository = new LoginHistoryRepo();

    }

    /**
     * Both strings are resolved before the liveness check; the negative button id is passed before
     * the confirming one.
     */
    public void showCancelConfirm() {
        String title = AppContext.getString(R.string.cancel_account_confirm_title);
        String msg = AppContext.getString(R.string.cancel_account_clear_data_tips);
        if (this.isAlive()) {
            this.getView().showConfirmDialog(title, msg, R.string.no_cancellation, R.string.confirm_cancellation);
        }
    }

    /**
     * Loading appears at once, but the wipe runs 2000 ms later. finishCancellation calls
     * clearLocalData whether or not the view is still alive, so only the view calls are skipped if
     * the screen has gone.
     */
    public void startCancellation() {
        if (this.isAlive()) {
            this.getView().showLoading();
        }
        AppContext.getMainHandler().postDelayed(() -> finishCancellation(), 2000L);
    }

    /**
     * clearLocalData already starts the next screen and calls finishView, so dismissLoading runs
     * after the view has been asked to finish.
     */
    private void finishCancellation() {
        clearLocalData();
        if (this.isAlive()) {
            this.getView().dismissLoading();
        }
    }

    public void showCancelTitle() {
        if (this.isAlive()) {
            this.getView().setTitle(R.string.cancel_account);
        }
    }

    /**
     * Credentials are read from UserSession before it is cleared, because deleteAccount needs
     * them.
     */
    public final void clearLocalData() {
        String userName = UserSession.getInstance().getPhone();
        String password = UserSession.getInstance().getPass();
        accountRepository.deleteAccount(userName, password);
        LoginStatusManager.getInstance().setAutoLogin(false);
        LoginStatusManager.getInstance().setManualLogin(false);
        LoginStatusManager.getInstance().setLogin(false);
        LoginStatusManager.getInstance().setUserName("");
        LoginStatusManager.getInstance().setPassword("");
        LoginStatusManager.getInstance().setDisplayedUserName("");
        UserSession.getInstance().clear();
        EventBusHelper.postEvent(new OverlayCloseEvent());
        EventBusHelper.postEvent(new CancelAccountEvent());

        // History is read after deleteAccount. If the deleted account was the only entry, the list
        // is empty and the user goes to LoginActivity with type 0; otherwise they go to the
        // history picker.
        List<LoginHistory> list = accountRepository.getLoginHistory();
        if (list == null || list.size() == 0) {
            if (this.isAlive()) {
                this.getView().showToast(R.string.submit_success);
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                ((IntentView) this.getView()).startActivity(intent, LoginActivity.class);
                this.getView().finishView();
            }
        } else {
            if (this.isAlive()) {
                this.getView().showToast(R.string.submit_success);
                ((IntentView) this.getView()).startActivity(new Intent(), LoginHistoryActivity.class);
                this.getView().finishView();
            }
        }
    }
}
