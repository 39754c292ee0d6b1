/*
 * Sends an account-binding request made of a phone number, a verification code and two external
 * ids, then reduces the reply to success or error. Transport errors go to onFailure; a delivered
 * reply goes to parseActionResult, which looks only at code and tips.
 */
package app.api.impl;

import app.api.callback.ListenerFive;
import app.api.core.ResultCallback;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.Logger;
import app.network.api.AutocueApi;

import com.beltatra.tici.network.exception.ParseDataException;

import org.json.JSONObject;

public class SimpleActionApi implements ListenerFive {
    public static final String TAG = "s";

    @Override
    public void bindAlipay(String phone, String verifyCode, String openId, String unionId, final ResultCallback<String, String> resultCallback) {
        // Any data in the reply is ignored; the caller learns the outcome only from which callback
        // method fires.
        AutocueApi.bindAlipay(phone, verifyCode, openId, unionId, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult responseResult) {
                parseActionResult(responseResult, resultCallback);
            }

            @Override
            public void onError(String code, Exception e) {
                if (resultCallback != null) {
                    resultCallback.onFailure(code, e);
                }
            }
        });

    }

    public final void parseActionResult(ResponseResult responseResult, ResultCallback<String, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject rootJson = new JSONObject(result);
            int code = rootJson.optInt("code");
            String tips = rootJson.optString("tips");
            if (code == 200) {
                //成功
                if (callback != null) {
                    // On success the server's tips text is the payload, so onSuccess can receive
                    // an empty string when tips is absent.
                    callback.onSuccess(tips);
                }

            } else {
                if (callback != null) {
                    callback.onError(tips);
                }
            }

        } catch (Exception e) {
            // A reply that is not a JSON object throws in the constructor above and is reported
            // here as onFailure.
            e.printStackTrace();
            if (callback != null) {
                String errorMsg = e.getMessage();
                ParseDataException parseDataException = new ParseDataException(errorMsg);
                callback.onFailure(errorMsg, parseDataException);
            }
        }
    }
}
