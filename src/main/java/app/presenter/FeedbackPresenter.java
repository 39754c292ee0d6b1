/*
 * Submits the user's feedback text, with the session's user id and password, through a feedback
 * service and moves an EmptyView through its loading, toast and close states. showFeedbackTitle
 * sets the screen title. submitFeedback ignores empty input, shows loading and sends the request.
 * Each callback then dismisses loading and reports the outcome, and every view call is guarded by
 * isAlive().
 */
package app.presenter;

import android.text.TextUtils;

import app.account.UserSession;
import app.api.callback.ListenerNine;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.VoidActionApi;
import app.media.util.AppContext;
import app.ui.contract.EmptyView;

import com.beltatra.tici.R;

public class FeedbackPresenter extends WeakHolder<EmptyView> {

    private ListenerNine feedbackService = new VoidActionApi();

    public void showFeedbackTitle() {
        if (isAlive()) {
            getView().setTitle(R.string.feedback);
        }
    }

    public void submitFeedback(String input) {

        // Null or empty input returns before any loading indicator appears or any request is sent.
        if (TextUtils.isEmpty(input)) {
            return;
        }
        if (isAlive()) {
            getView().showLoading();
        }


        // Credentials are read from the session singleton each time feedback is submitted, not
        // cached in the presenter.
        String userId = UserSession.getInstance().getUserId();
        String userPass = UserSession.getInstance().getPass();
        feedbackService.sendFeedback(userId, userPass, input, new ResultCallback<String, String>() {

            @Override
            public void onSuccess(String result) {
                if (isAlive()) {
                    getView().dismissLoading();
                    String message = result;
                    // An empty server reply falls back to the local success string, so the success
                    // toast is never blank.
                    if (TextUtils.isEmpty(message)) {
                        message = AppContext.getString(R.string.submit_success);
                    }
                    getView().showToast(message);
                    // Only success closes the page; on error or failure the page stays open with
                    // its text so the user can retry.
                    getView().closePage();
                }
            }

            @Override
            public void onError(String errors) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(errors);
                }
            }

            @Override
            public void onFailure(String errorMsg, Exception exception) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showToast(errorMsg);
                }
            }
        });
    }
}
