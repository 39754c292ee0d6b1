/*
 * Drives the WeChat binding and withdrawal screen from values held in UserSession. startWeChatBind
 * rebinds directly when an open id and nickname are both stored; otherwise it starts WeChat
 * authorization with bindAfterAuth set. The authorization result comes back as a
 * WXAuthResultEvent, received only after registerEventBus, and submitWeChatAuth sends its code to
 * the server. When bindAfterAuth is true, a successful submit goes straight on to bindUserInfo,
 * whose success refreshes the labels and the withdraw state and posts WXBindSuccessEvent. Every
 * view call is guarded by isAlive, so results that arrive after the view is gone skip the view,
 * but the event is still posted.
 */
package app.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;

import app.account.UserSession;
import app.api.callback.WeChatBindModel;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.UserAccountApi;
import app.event.WXAuthResultEvent;
import app.event.WXBindSuccessEvent;
import app.media.util.AppContext;
import app.media.util.EventBusHelper;
import app.ui.contract.ForwardView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.view.impl.OrderFinanceDetailsActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeChatBindPresenter extends WeakHolder<ForwardView> {

    public WeChatBindModel weChatModel = new UserAccountApi();
    /**
     * Set by sendWeChatAuth before the request goes out, and read once the authorization code has
     * been submitted to decide whether binding follows automatically.
     */
    public boolean bindAfterAuth = false;

    /**
     * 刷新用户的绑定信息
     */
    public void refreshBindInfo() {
        float money = UserSession.getInstance().getMoney();
        String wxName = UserSession.getInstance().getWxNickname();
        int minusResId;
        // With no nickname stored, the button offers to bind and the name label falls back to the
        // wx_name string; otherwise the button offers to rebind.
        if (TextUtils.isEmpty(wxName)) {
            //即将绑定
            minusResId = R.string.to_binding;
            wxName = AppContext.getString(R.string.wx_name);
        } else {
            minusResId = R.string.retie;
        }
        if(isAlive()) {
            getView().showMessageRes(R.string.withdraw);
            getView().setWxNickname(wxName);
            // Float concatenation gives the default float text; for example, 12.5f shows as
            // "12.5".
            getView().setBalance(money + "");
            getView().setBindButtonText(minusResId);
        }
    }

    /**
     * 是否绑定了微信
     */
    public final boolean isBound() {
        String userOpenId = UserSession.getInstance().getOpenId();
        String wxName = UserSession.getInstance().getWxNickname();
        // The open id and the nickname must both be non-empty; if either is missing, the account
        // counts as unbound.
        return !TextUtils.isEmpty(userOpenId) && !TextUtils.isEmpty(wxName);
    }

    /**
     * 申请提现流程
     */
    public void updateWithdrawState() {
        // Only a positive balance enables withdrawal; zero or a negative amount disables it.
        if (UserSession.getInstance().getMoney() > 0) {
            // 有钱，按钮可以使用
            if(isAlive()) getView().setWithdrawEnabled(true);
        } else {
            if(isAlive()) getView().setWithdrawEnabled(false);
        }
    }


    /**
     * 微信授权
     *
     * @param code    微信提供的code
     * @param wxState 微信授权唯一标识
     */
    public final void submitWeChatAuth(String code, String wxState) {
        if(isAlive()) getView().showLoading();
        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();
        weChatModel.submitAuthCode(userId, pass, code, wxState,
                new ResultCallback<String, String>() {
            @Override
            public void onError(String failure) {
                if(isAlive()){
                    getView().dismissLoading();
                    getView().showMessage(failure);
                }
            }

            @Override
            public void onFailure(String reason, Exception e) {
                if(isAlive()){
                    getView().dismissLoading();
                    getView().showMessage(reason);
                }
            }

            @Override
            public void onSuccess(String result) {
                //刷新绑定信息
                refreshBindInfo();
                if(!isAlive()) return;
                if (isBindAfterAuth(WeChatBindPresenter.this)) {
                    // Passes false because the loading shown at the start of submitWeChatAuth is
                    // still up; the callbacks of bindUserInfo dismiss it.
                    bindUserInfo(false);
                } else {
                    getView().dismissLoading();
                    // An empty server message is replaced with the binded_success string, so the
                    // user still sees a confirmation.
                    if(TextUtils.isEmpty(result)){
                        result = AppContext.getString(R.string.binded_success);
                    }
                    getView().showMessage(result);
                }
            }
        });
    }

    public static boolean isBindAfterAuth(WeChatBindPresenter presenter) {
        return presenter.bindAfterAuth;
    }


    /**
     * 微信登录信息绑定用户信息
     */
    public final void bindUserInfo(boolean showLoading) {
        // Loading is shown only when requested and the view is alive; callers that already show a
        // spinner pass false.
        if(showLoading && isAlive()) getView().showLoading();
        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();
        weChatModel.bindUserInfo(userId, pass, new ResultCallback<String, String>() {
            @Override
            public void onError(String failure) {
                if(isAlive()){
                    getView().dismissLoading();
                    getView().showMessage(failure);
                }
            }

            @Override
            public void onFailure(String reason, Exception e) {
                if(isAlive()){
                    getView().dismissLoading();
                    getView().showMessage(reason);
                }
            }

            @Override
            public void onSuccess(String result) {
                //刷新绑定信息
                refreshBindInfo();
                //更新提现对应的状态
                updateWithdrawState();
                // 绑定成功之后，发送一个绑定成功的消息
                EventBusHelper.postEvent(new WXBindSuccessEvent());
                if(isAlive()){
                    getView().dismissLoading();
                    getView().showMessage(result);
                }
            }
        });
    }

    public void openFinanceDetails() {
        //跳转到财务明细
        Intent mIntent = new Intent();
        mIntent.putExtra("type", 0);
        if(isAlive()){
            getView().startActivity(mIntent, OrderFinanceDetailsActivity.class);
        }
    }

    public void onBindActivityResult(ActivityResult result) {
        // Only RESULT_OK refreshes the labels; any other result leaves them as they were.
        if (result.getResultCode() == Activity.RESULT_OK) {
            //刷新绑定信息
            refreshBindInfo();
        }
    }

    /**
     * 开始微信授权
     */
    public void startWeChatBind() {
        //发现绑定过了，直接重新绑定
        if (isBound()) {
            //重新绑定一次
            bindUserInfo(true);
        } else {
            //没绑定过就发起微信授权.授权成功后自动重新绑定一次
            sendWeChatAuth(true);
        }
    }
    
    public void registerEventBus(){
        EventBusHelper.registerIfNeeded(this);
    }

    /**
     * Runs on the main thread, so the submit below can touch the view directly; events with any
     * result other than 1 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXAuthResultEvent(WXAuthResultEvent event) {
        // 授权成功的回调
        if (event != null) {
            if (event.getResult() == 1) {
                //微信授权成功
                submitWeChatAuth(event.getCode(), event.getState());
            }
        }
    }

    public void unregisterEventBus(){
        EventBusHelper.unregisterEvent(this);
    }

    public void sendWeChatAuth(boolean bindAfterAuth) {
        // 请求微信认证登录
        try {
            this.bindAfterAuth = bindAfterAuth;
            String userId = UserSession.getInstance().getUserId();
            // A new IWXAPI is created and registered on each call; if registration fails, the view
            // gets wx_auth_failed and no request is sent.
            IWXAPI api = WXAPIFactory.createWXAPI(AppContext.getAppContext(), "WX_APP_ID_PLACEHOLDER", true);
            final boolean registered = api.registerApp("WX_APP_ID_PLACEHOLDER");
            if (registered) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The user id is sent as the state value and comes back in the auth event, which
                // passes it on to submitWeChatAuth and from there to the server.
                req.state = userId;//授权唯一标识
                api.sendReq(req);
            } else {
                if(isAlive()) getView().setResultCode(R.string.wx_auth_failed);
            }
        } catch (Exception e) {
            // Any exception from the SDK calls ends here and is only logged, so the view gets no
            // message.
            e.printStackTrace();
        }
    }
}
