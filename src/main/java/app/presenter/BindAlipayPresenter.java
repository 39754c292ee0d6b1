/*
 * Checks an Alipay account and bind name, sends them with the session's user id and password, and
 * on success stores both in UserSession. bindType comes from the "type" extra of the launching
 * intent, read by initBindType. It chooses the confirm label and whether a successful bind also
 * opens the withdraw preview screen, so initBindType is meant to run before bindAlipay.
 */
package app.presenter;

import android.content.Intent;
import android.text.TextUtils;

import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.account.UserSession;
import app.api.callback.ListenerFive;
import app.api.impl.SimpleActionApi;
import app.ui.contract.PermissionView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.view.impl.WithdrawPreviewActivity;

public class BindAlipayPresenter extends WeakHolder<PermissionView> {
    public ListenerFive model = new SimpleActionApi();

    /**
     * initBindType labels only the values 0 and 1. Any other value leaves the label unset and also
     * skips the preview screen.
     */
    public int bindType = 0;

    public void bindAlipay(String account, String bindName) {
        // Both fields empty returns silently; if only one is missing, the matching prompt is
        // shown.
        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(bindName)) {
            return;
        }

        if (TextUtils.isEmpty(account)) {
            if (isAlive())
                getView().setResultCode(R.string.please_input_alipay_account);
            return;
        }


        if (TextUtils.isEmpty(bindName)) {
            if (isAlive())
                getView().setResultCode(R.string.please_input_alipay_bind_name);
            return;
        }

        if (isAlive())
            getView().showLoading();

        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();
        model.bindAlipay(userId, pass,account, bindName, new ResultCallback<String, String>() {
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
            public void onSuccess(String value) {

                // Account and name are saved to the session before the isAlive check, so they are
                // stored even when the view is gone.
                UserSession.getInstance().setAlUsername(account);
                UserSession.getInstance().setAlName(bindName);

                if (isAlive()) {
                    getView().dismissLoading();

                    // Only bindType 0 opens the withdraw preview. onBindSuccess and finish2 run
                    // for every type.
                    if (bindType == 0) {
                        getView().openActivity(WithdrawPreviewActivity.class);
                    }

                    getView().onBindSuccess();
                    getView().finish2();
                }
            }
        });
    }

    public void initBindType(Intent intent) {
        if (intent != null) {
            // A missing extra keeps the current bindType as the default.
            bindType = intent.getIntExtra("type", bindType);
        }

        if (isAlive()) {
            getView().setTitle(R.string.bind_alipay);
            if (bindType == 0) {
                getView().setConfirmText(R.string.confirm_bind);
            } else if (bindType == 1) {
                getView().setConfirmText(R.string.rebind);
            }
        }
    }
}
