/*
 * Receives WeChat SDK callbacks for login authorization and sharing and forwards each outcome to
 * the rest of the app. The IWXAPI created in onCreate dispatches the launching intent, and any
 * later one delivered to onNewIntent, into onResp. Login results travel as a WXAuthResultEvent on
 * the event bus, while share results go out as broadcasts with tici action strings; every response
 * closes the activity.
 */
package com.beltatra.tici.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.event.WXAuthResultEvent;
import app.media.util.EventBusHelper;
import app.log.util.Logger;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    public static final String TAG = WXEntryActivity.class.getSimpleName();
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the callback being dispatched.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req)
    {

    }

    @Override
    public void onResp(BaseResp baseResp)
    {

        // finish only schedules teardown, so the rest of this method still runs and sends its
        // event or broadcast.
        finish();

        Intent intent = new Intent();
        int type = baseResp.getType();
        Logger.debugLong(TAG, "type = " + type);
        Logger.debugLong(TAG, "ERR_CODE = " + baseResp.errCode + " | " + baseResp.errStr);
        // Error codes other than denied, cancelled and OK match no case, so for them the activity
        // only closes.
        switch (baseResp.errCode)
        {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //拒绝
                if(type == ConstantsAPI.COMMAND_SENDAUTH)
                {
                    Logger.debugLong(TAG, "登录授权拒绝");
                    // Login status codes sent to listeners are -1 for denied, 0 for cancelled and
                    // 1 for success.
                    EventBusHelper.postEvent(new WXAuthResultEvent(-1));
                }
                else
                {
                    intent.setAction("tici.intent.action.WX_SHARE_FAILED");
                    sendBroadcast(intent);
                    Logger.debugLong(TAG, "分享被拒绝");
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //取消
                if(type == ConstantsAPI.COMMAND_SENDAUTH)
                {
                    Logger.debugLong(TAG, "登录授权取消");
                    EventBusHelper.postEvent(new WXAuthResultEvent(0));
                }
                else
                {
                    intent.setAction("tici.intent.action.WX_SHARE_CANCEL");
                    sendBroadcast(intent);
                    Logger.debugLong(TAG, "分享取消");
                }
                break;
            case BaseResp.ErrCode.ERR_OK:

                if(type == ConstantsAPI.COMMAND_SENDAUTH)
                {
                    Logger.debugLong(TAG, "登录授权成功");
                    // The cast holds because only a COMMAND_SENDAUTH response reaches this branch;
                    // its code and state ride on the success event for listeners to use.
                    String code = ((SendAuth.Resp) baseResp).code;
                    String state = ((SendAuth.Resp) baseResp).state;
                    Logger.debugLong(TAG, "CODE = " + code + " | STATE = " + state);
                    WXAuthResultEvent event = new WXAuthResultEvent(1);
                    event.setCode(code);
                    event.setState(state);
                    EventBusHelper.postEvent(event);
                }
                else
                {
                    intent.setAction("tici.intent.action.WX_SHARE_SUCCESS");
                    sendBroadcast(intent);
                    Logger.debugLong(TAG, "分享成功");
                }
                break;
        }
    }
}
