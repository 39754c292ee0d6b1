/*
 * Posts a single counting record made of a type, a nickname and a score, and reports whether the
 * server accepted it. sendLog forwards transport errors to onFailure, while parseTipsResult picks
 * between onSuccess and onError from the reply's code and passes tips either way.
 */
package app.api.impl;

import app.api.callback.LogApi;
import app.api.core.ResultCallback;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.Logger;
import app.network.api.AutocueApi;

import com.beltatra.tici.network.exception.ParseDataException;

import org.json.JSONObject;

public class TipsResultApi implements LogApi {
    public static final String TAG = "u";

    @Override
    public void sendLog(String type, String roleNick, int score, final ResultCallback<String, String> callback) {
        // score is sent as given; no range is enforced here.
        AutocueApi.addUserCount(type, roleNick, score, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult responseResult) {
                parseTipsResult(responseResult, callback);
            }

            @Override
            public void onError(String code, Exception e) {
                if (callback != null) {
                    callback.onFailure(code, e);
                }
            }
        });
    }

    public final void parseTipsResult(ResponseResult responseResult, ResultCallback<String, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject rootJson = new JSONObject(result);
            int code = rootJson.optInt("code");
            String tips = rootJson.optString("tips");
            // Only the exact value 200 counts as success. A reply of 201, or one without a code
            // field (which optInt reads as 0), goes to onError.
            if (code == 200) {
                //成功
                if (callback != null) {
                    callback.onSuccess(tips);
                }

            } else {
                if (callback != null) {
                    callback.onError(tips);
                }
            }

        } catch (Exception e) {
            // Parse failures, such as a body that is not a JSON object, become onFailure with a
            // ParseDataException carrying the original message.
            e.printStackTrace();
            if (callback != null) {
                String errorMsg = e.getMessage();
                ParseDataException parseDataException = new ParseDataException(errorMsg);
                callback.onFailure(errorMsg, parseDataException);
            }
        }
    }
}
