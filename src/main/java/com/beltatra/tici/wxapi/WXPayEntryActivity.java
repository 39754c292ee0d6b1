/*
 * Receives WeChat payment results through the SDK, using the app id from WxConfig, and turns them
 * into broadcasts. As in the login entry activity, onCreate and onNewIntent both hand their intent
 * to the IWXAPI, which calls back onResp.
 */
package com.beltatra.tici.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.log.util.Logger;
import app.client.core.wechat.WxConfig;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    public static final String TAG = WXPayEntryActivity.class.getSimpleName();
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxConfig.appId, true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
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
        //微信支付
        if(baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
        {
            Intent intent = new Intent();
            // OK, user cancel and ERR_COMM map to the success, cancel and failed actions; any
            // other code leaves the intent without an action before it is broadcast.
            switch (baseResp.errCode)
            {
                case BaseResp.ErrCode.ERR_OK:
                    intent.setAction("tici.intent.action.WXPAY_SUCCESS");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Logger.infoLong(TAG, "支付取消");
                    intent.setAction("tici.intent.action.WXPAY_CANCEL");
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    Logger.infoLong(TAG, "支付失败");
                    intent.setAction("tici.intent.action.WXPAY_FAILED");
                    break;
            }
            sendBroadcast(intent);
            finish();
            // Zero animation resources close the activity without a transition. Responses of other
            // types skip this block, so the activity is not finished here.
            overridePendingTransition(0,0);
        }
    }
}
