/*
 * Submits a feedback entry (user id, nickname and an attachments string) and reports the server's
 * verdict. sendFeedback forwards transport errors to onFailure, and parseVoidResult turns a
 * delivered reply into onSuccess or onError with the tips text, or into onFailure if the reply
 * cannot be parsed.
 */
package app.api.impl;

import app.api.callback.ListenerNine;
import app.api.core.ResultCallback;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.Logger;
import app.network.api.AutocueApi;

import com.beltatra.tici.network.exception.ParseDataException;

import org.json.JSONObject;

public class VoidActionApi implements ListenerNine {
    public static final String TAG = "y";

    @Override
    public void sendFeedback(String uuid, String nickName, String attachments, final ResultCallback<String, String> callback) {
        // attachments is a single string, passed through unchanged.
        AutocueApi.editFeedback(uuid, nickName, attachments, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult responseResult) {
                parseVoidResult(responseResult, callback);
            }

            @Override
            public void onError(String code, Exception e) {
                if (callback != null) {
                    callback.onFailure(code, e);
                }
            }
        });

    }

    public final void parseVoidResult(ResponseResult responseResult, ResultCallback<String, String> callback) {
        try {

            // This class reads no data from the reply; only code and tips decide the outcome.
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject rootJson = new JSONObject(result);
            int code = rootJson.optInt("code");
            String tips = rootJson.optString("tips");
            if (code == 200) {
                //成功
                if (callback != null) {
                    callback.onSuccess(tips);
                }

            } else {
                if (callback != null) {
                    // For a non-200 code the caller gets tips alone; the numeric code is not
                    // passed on.
                    callback.onError(tips);
                }
            }

        } catch (Exception e) {
            // Parsing problems, such as a body that is not a JSON object, end here as onFailure.
            e.printStackTrace();
            if (callback != null) {
                String errorMsg = e.getMessage();
                ParseDataException parseDataException = new ParseDataException(errorMsg);
                callback.onFailure(errorMsg, parseDataException);
            }
        }
    }
}
