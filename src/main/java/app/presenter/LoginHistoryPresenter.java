/*
 * Drives a list of saved logins shown in a RecyclerView. initView loads the entries from the
 * repository and appends a blank entry, and the same list instance is shared with the adapter,
 * which calls back here for item, add and delete taps. Tapping an entry logs in with its stored
 * phone and password; on success the UserSession and LoginStatusManager singletons are filled and
 * the account is saved before the view is told. Deletion takes two steps: onDeleteClick stores the
 * position and asks for confirmation, and deleteHistory later removes that position. Each view
 * call is made only after isAlive().
 */
package app.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.RecyclerView;

import app.api.callback.UserHistoryCallback;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.UserRepository;
import app.account.LoginStatusManager;
import app.account.UserSession;
import app.log.util.Logger;
import app.ui.contract.MessageView2;

import com.beltatra.tici.R;
import com.beltatra.tici.module.adapter.LoginHistoriesAdapter;
import com.beltatra.tici.module.bean.LoginHistory;
import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.module.holder.LoginHistoryAddVH;
import com.beltatra.tici.module.holder.LoginHistoryItemVH;
import com.beltatra.tici.module.view.impl.LoginActivity;

import java.util.List;

public class LoginHistoryPresenter extends WeakHolder<MessageView2> implements LoginHistoryItemVH.OnLoginHistoryListener, LoginHistoryAddVH.OnAddClickListener {

    public static final String TAG = "a1";

    /**
     * Same instance the adapter holds, so changes made here appear once notifyDataSetChanged runs;
     * null when the repository returned no list.
     */
    public List<LoginHistory> histories;
    /**
     * Current mode; toggleEditMode reads it, and enterEditMode and exitEditMode set it after
     * updating the entries and the view.
     */
    public boolean editing = false;
    public LoginHistoriesAdapter adapter;
    public UserHistoryCallback model = new UserRepository();
    /**
     * -1 means no deletion is pending; onDeleteClick sets it and deleteHistory reads it.
     */
    public int deleteIndex = -1;

    public void initView(Context context, RecyclerView recyclerView) {
        // The blank entry is appended only when a list came back, so a non-null list holds one
        // more item than there are saved logins; deleteHistory relies on this and treats a size of
        // 1 as none left.
        histories = model.getLoginHistory();
        if (histories != null) {
            LoginHistory loginHistory = createEmptyHistory();
            histories.add(loginHistory);
        }
        adapter = new LoginHistoriesAdapter(context);
        // The adapter is given the list even when it is null.
        adapter.setHistories(histories);
        adapter.setItemListener(this);
        adapter.setAddListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the trailing placeholder: empty phone and password, enabled, type 2.
     */
    public final LoginHistory createEmptyHistory() {
        LoginHistory loginHistory = new LoginHistory();
        loginHistory.setPhone("");
        loginHistory.setPassword("");
        loginHistory.setEnable(true);
        loginHistory.setType(2);
        return loginHistory;
    }


    @Override
    public void onAddClick(View view) {
        Logger.debugLong(TAG, "onAddAccount");
        if (isAlive()) {
            get().navigateTo(LoginActivity.class);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Logger.debugLong(TAG, "onItemClick = " + position);
        if (histories == null || histories.size() < position) {
            return;
        }
        LoginHistory loginHistory = histories.get(position);
        // The result arrives later through the callbacks in login, not here.
        login(loginHistory.getPhone(), loginHistory.getPassword());
    }

    public void showLoginTip() {
        if (isAlive()) {
            get().showMessage(com.beltatra.tici.R.string.click_account_login);
        }
    }


    /**
     * Only RESULT_OK closes the view; a cancelled or any other result leaves it open.
     */
    public void onLoginResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (isAlive()) {
                get().finish2();
            }
        }
    }

    /**
     * Loading is shown first and each callback branch dismisses it. On success the session and
     * status state is written even when the view is gone; only the UI calls are skipped then.
     */
    public final void login(String phone, String pwd) {
        if (isAlive()) {
            get().showLoading();
        }
        model.login(phone, pwd, new ResultCallback<User, String>() {
            @Override
            public void onSuccess(User data) {
                UserSession.getInstance().setUser(data);
                LoginStatusManager.getInstance().setAutoLogin(true);
                LoginStatusManager.getInstance().setManualLogin(true);
                LoginStatusManager.getInstance().setLogin(true);
                LoginStatusManager.getInstance().setDisplayedUserName(data.getPhone());
                LoginStatusManager.getInstance().setUserName(data.getPhone());
                LoginStatusManager.getInstance().setPassword(data.getPass());
                // Saves the phone and password from the returned User, not the strings that were
                // passed in.
                model.saveAccount(data.getPhone(), data.getPass());
                if (isAlive()) {
                    get().dismissLoading();
                    get().onLoginSuccess();
                }
            }

            @Override
            public void onError(String message) {
                if (isAlive()) {
                    get().dismissLoading();
                    get().showMessage(message);
                }
            }

            // Handled the same way as onError; the exception is not used.
            @Override
            public void onFailure(String message, Exception e) {
                if (isAlive()) {
                    get().dismissLoading();
                    get().showMessage(message);
                }
            }
        });
    }

    public void toggleEditMode() {
        if (editing) {
            exitEditMode();
        } else {
            enterEditMode();
        }
    }

    /**
     * Disables every entry, the placeholder included. adapter is used without a null check, so
     * initView must have run before this.
     */
    public final void enterEditMode() {
        if (histories != null) {
            for (int i = 0; i < histories.size(); i++) {
                LoginHistory loginHistory = histories.get(i);
                loginHistory.setEnable(false);
            }
        }
        // One full refresh covers all the flag changes made in the loop.
        adapter.notifyDataSetChanged();
        if (isAlive()) {
            get().showToast(R.string.complete);
        }
        editing = true;
    }

    /**
     * Mirrors enterEditMode: re-enables every entry and clears editing last.
     */
    public final void exitEditMode() {
        if (histories != null) {
            for (int i = 0; i < histories.size(); i++) {
                LoginHistory loginHistory = histories.get(i);
                loginHistory.setEnable(true);
            }
        }
        adapter.notifyDataSetChanged();
        if (isAlive()) {
            get().showToast(R.string.manager);
        }
        editing = false;
    }

    /**
     * Only records the position and shows the confirmation dialog with title, message, cancel and
     * remove strings; deleteHistory does the removal.
     */
    @Override
    public void onDeleteClick(View view, int position) {
        Logger.debugLong(TAG, "onDelete = " + position);
        deleteIndex = position;
        if (isAlive()) {
            get().showMessages(R.string.confirm_remove_history_title, com.beltatra.tici.R.string.remove_history_tips, R.string.cancel, com.beltatra.tici.R.string.remove);
        }
    }

    /**
     * Removes the entry at deleteIndex. The index must be in range and not -1. The entry is passed
     * to model.removeLoginHistory before it is removed from the list.
     */
    public void deleteHistory() {
        // With two saved logins plus the blank entry, size is 3, so deleteIndex 0 to 2 passes and
        // -1 or 3 does nothing.
        if (histories != null && histories.size() > deleteIndex && deleteIndex != -1) {
            LoginHistory loginHistory = histories.get(deleteIndex);
            String phone = loginHistory.getPhone();
            String pwd = loginHistory.getPassword();
            model.removeLoginHistory(phone, pwd);
            // deleteIndex is an int, so this is List.remove(int), which removes by position.
            histories.remove(deleteIndex);
            if(adapter!=null) {
                adapter.notifyDataSetChanged();
            }
            // Size 1 means only the blank entry remains, so the login page is opened.
            if (histories.size() == 1) {
                if (isAlive()) {
                    get().openPage(LoginActivity.class);
                }
            }

        }
    }
}
