/*
 * Saves a play script to the server and reports back the id the server assigns. saveScript
 * forwards transport errors to onFailure and hands a delivered reply to parsePlayscriptResult,
 * which calls onSuccess, onError or onFailure.
 */
package app.api.impl;

import app.api.callback.ListenerEight;
import app.api.core.ResultCallback;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.Logger;
import app.network.api.AutocueApi;

import com.beltatra.tici.network.exception.ParseDataException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayscriptApi implements ListenerEight {
    public static final String TAG = "x";

    @Override
    public void saveScript(String uuid, String nickname, long createdAt, String listJson, int deleted, final ResultCallback<String, Map<String, Object>> callback) {
        // listJson is sent as a ready-made string and deleted as an int flag; neither value is
        // checked here.
        AutocueApi.editPlayScript(uuid, nickname, createdAt, listJson, deleted, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult responseResult) {
                parsePlayscriptResult(responseResult, callback);
            }

            @Override
            public void onError(String code, Exception e) {
                if (callback != null) {
                    callback.onFailure(code, e);
                }
            }
        });
    }

    public final void parsePlayscriptResult(ResponseResult responseResult, ResultCallback<String, Map<String, Object>> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject rootJson = new JSONObject(result);
            int code = rootJson.optInt("code");
            String tips = rootJson.optString("tips");
            if (code == 200) {
                //成功
                JSONObject dataJson = rootJson.getJSONObject("data");
                // A data object without playscriptId yields an empty string rather than null, so
                // onSuccess can receive "".
                String playscriptId = dataJson.optString("playscriptId", "");
                if (callback != null) {
                    callback.onSuccess(playscriptId);
                }

            } else {
                if (callback != null) {
                    // Unlike the other parsers here, the error payload is a map holding both the
                    // numeric code and the tips, for example code 403 together with its tips text.
                    Map<String, Object> errorMap = new HashMap<>();
                    errorMap.put("code", code);
                    errorMap.put("tips", tips);
                    callback.onError(errorMap);
                }
            }

        } catch (Exception e) {
            // A missing data object makes getJSONObject throw, so that reply surfaces here as
            // onFailure with a ParseDataException rather than as onError.
            e.printStackTrace();
            if (callback != null) {
                String errorMsg = e.getMessage();
                ParseDataException parseDataException = new ParseDataException(errorMsg);
                callback.onFailure(errorMsg, parseDataException);
            }
        }
    }
}
