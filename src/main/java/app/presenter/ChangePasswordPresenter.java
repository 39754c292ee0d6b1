/*
 * Checks the old password, the new password and its repeat, then sends the change through the
 * model using the session phone as the account. validateAndChangePassword runs the checks in order
 * and stops at the first failure with its prompt. requestChangePassword shows loading and, on
 * success, stores the new password in LoginStatusManager before the view shows the result and
 * closes.
 */
package app.presenter;

import android.text.TextUtils;

import app.account.InputValidator;
import app.account.LoginStatusManager;
import app.account.UserSession;
import app.api.callback.ListenerTwo;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.PromoCodeApiImpl;
import app.ui.contract.LoadingView;

import com.beltatra.tici.R;

public class ChangePasswordPresenter extends WeakHolder<LoadingView> {
    public ListenerTwo model = new PromoCodeApiImpl();

    public void validateAndChangePassword(String oldPassword, String newPassword, String repeatPassword) {
        // Only the length is checked here, so the new password may equal the old one.
        if (!InputValidator.isValidPasswordLength(oldPassword)) {
            if (isAlive())
                getView().setResultCode(R.string.please_input_right_old_password);
            return;
        }

        if (!InputValidator.isValidPasswordLength(newPassword)) {
            if (isAlive())
                getView().setResultCode(R.string.please_input_right_new_password);
            return;
        }

        // The repeat is compared with equals, so case and spacing must match exactly.
        if (!newPassword.equals(repeatPassword)) {
            if (isAlive())
                getView().setResultCode(R.string.twice_input_new_password_discord);
            return;
        }

        requestChangePassword(oldPassword, newPassword);

    }

    public final void requestChangePassword(String oldPassword, final String newPassword) {
        if (isAlive())
            getView().showLoading();
        // The session phone number, not the user id, is sent as the account identifier.
        String userId = UserSession.getInstance().getPhone();
        model.alterPassword(userId, oldPassword, newPassword, new ResultCallback<String, String>() {
            @Override
            public void onFailure(final String tips, Exception e) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(tips);
                }
            }

            @Override
            public void onError(final String tips) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(tips);
                }
            }

            @Override
            public void onSuccess(final String tips) {
                // The stored password changes before the isAlive check, so it is updated even when
                // the screen has already gone.
                LoginStatusManager.getInstance().setPassword(newPassword);
                if (isAlive()) {
                    getView().dismissLoading();
                    // An empty server tip falls back to the alter_success resource; otherwise the
                    // server text is shown.
                    if (TextUtils.isEmpty(tips))
                        getView().setResultCode(R.string.alter_success);
                    else
                        getView().showMessage(tips);
                    getView().finish2();
                }
            }
        });
    }

    public void initTitle() {
        if (isAlive())
            getView().setTitle(R.string.alter_password);
    }

}
