/*
 * Sends a password change through AutocueApi.resetPassword and turns the reply into one of three
 * callback outcomes. A transport error goes straight to onFailure. A JSON body with code 200 gives
 * onSuccess with the tips text, and any other code gives onError with tips. A body that cannot be
 * parsed gives onFailure wrapping a ParseDataException.
 */
package app.api.impl;

import app.api.callback.ListenerTwo;
import app.api.core.ResultCallback;
import app.network.api.AutocueApi;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.Logger;

import com.beltatra.tici.network.exception.ParseDataException;

import org.json.JSONObject;

public class PromoCodeApiImpl implements ListenerTwo {
    public static final String TAG = "q";

    @Override
    public void alterPassword(String userId, String token, String code
            , final ResultCallback<String, String> callback) {
        AutocueApi.resetPassword(userId, token, code, new Callback<ResponseResult>() {
            @Override
            public void onError(String error, Exception e) {
                if (callback != null) {
                    callback.onFailure(error, e);
                }
            }

            @Override
            public void onSuccess(ResponseResult responseResult) {
                parseSubmit(responseResult, callback);
            }
        });
    }

    public final void parseSubmit(final ResponseResult responseResult, final ResultCallback<String, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject resultJSONObject = new JSONObject(result);
            // optInt returns 0 when code is absent or not numeric, so such replies take the
            // onError branch rather than the catch.
            int code = resultJSONObject.optInt("code");
            String tips = resultJSONObject.optString("tips");

            if (code == 200) {
                if (callback != null) {
                    callback.onSuccess(tips);
                }
            } else {
                if (callback != null) {
                    callback.onError(tips);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The catch also covers exceptions thrown by the callback's own onSuccess or onError,
            // which are then reported again through onFailure; the message passed on may be null.
            if (callback != null) {
                String msg = e.getMessage();
                callback.onFailure(msg, new ParseDataException(msg));
            }
        }
    }
}
