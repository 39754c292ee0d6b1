/*
 * Forwards two requests to AutocueApi, turns each JSON reply into a ResultCallback outcome, and
 * updates the stored login history through LoginHistoryManager. Both request methods send
 * transport errors straight to onFailure and pass successful responses to a parser that reads code
 * and tips. savePhone runs synchronously and reports nothing.
 */
package app.api.impl;

import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.Logger;
import app.account.LoginHistoryManager;
import app.api.callback.ListenerFour;
import app.api.core.ResultCallback;
import app.network.api.AutocueApi;

import com.beltatra.tici.network.exception.ParseDataException;

import org.json.JSONObject;

public class RemoteService implements ListenerFour {

    public static final String TAG = RemoteService.class.getSimpleName();

    /**
     * id and type are passed through unchanged, and the reply goes to parseTipsResult.
     */
    @Override
    public void sendCaptcha(String id, int type, ResultCallback<String, String> listener) {
        AutocueApi.sendNotifyMessage(id, type, new Callback<ResponseResult>() {

            @Override
            public void onSuccess(ResponseResult result) {
                parseTipsResult(result, listener);
            }

            @Override
            public void onError(String errorCode, Exception e) {
                if (listener != null) {
                    listener.onFailure(errorCode, e);
                }
            }
        });
    }

    /**
     * All four strings go to changePhone as given, and the reply goes to parseTipsResponse.
     */
    @Override
    public void alterPhone(String feedback, String contact, String imageList, String fileList, final ResultCallback<String, String> listener) {
        AutocueApi.changePhone(feedback, contact, imageList, fileList, new Callback<ResponseResult>() {

            @Override
            public void onSuccess(ResponseResult result) {
                parseTipsResponse(result, listener);
            }

            @Override
            public void onError(String errorCode, Exception e) {
                if (listener != null) {
                    listener.onFailure(errorCode, e);
                }
            }
        });
    }

    @Override
    public void savePhone(String historyList, String uniqueId, String token) {
        // The removal keyed by historyList runs before the add keyed by uniqueId, and both use the
        // same token.
        LoginHistoryManager.getInstance().removePhoneHistory(historyList, token);
        LoginHistoryManager.getInstance().addPhoneHistory(uniqueId, token);
    }

    /**
     * 解析返回结果中的code和tips，code为200时回调成功
     *
     * @param result result
     * @param listener listener
     */
    public final void parseTipsResponse(ResponseResult result, final ResultCallback<String, String> listener) {
        try {
            String jsonStr = result.getResult();
            Logger.debugLong(TAG, "RESULT = " + jsonStr);
            JSONObject dataObj = new JSONObject(jsonStr);
            // optInt gives 0 when code is missing or not numeric, so such replies take the onError
            // branch, with an empty tips string if that key is absent. Example:
            // {"code":200,"tips":"ok"} gives onSuccess("ok").
            int code = dataObj.optInt("code");
            String tips = dataObj.optString("tips");
            if (code == 200) {
                if (listener != null) {
                    listener.onSuccess(tips);
                }
            } else {
                if (listener != null) {
                    listener.onError(tips);
                }
            }
        } catch (Exception e) {
            // JSON text that cannot be parsed, or a null result, is reported through onFailure
            // wrapped in ParseDataException.
            e.printStackTrace();

            if (listener != null) {
                String errorMsg = e.getMessage();
                listener.onFailure(errorMsg, new ParseDataException(errorMsg));
            }
        }
    }

    /**
     * 解析返回结果中的code和tips，code为200时回调成功
     *
     * @param result   result
     * @param listener listener
     */
    public final void parseTipsResult(ResponseResult result, final ResultCallback<String, String> listener) {
        try {
            String jsonStr = result.getResult();
            Logger.debugLong(TAG, "RESULT = " + jsonStr);
            JSONObject dataObj = new JSONObject(jsonStr);
            // The parsing is the same as in parseTipsResponse, so a change to one must be copied
            // to the other to keep sendCaptcha and alterPhone alike.
            int code = dataObj.optInt("code");
            String tips = dataObj.optString("tips");
            if (code == 200) {
                if (listener != null) {
                    listener.onSuccess(tips);
                }
            } else {
                if (listener != null) {
                    listener.onError(tips);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (listener != null) {
                String errorMsg = e.getMessage();
                listener.onFailure(errorMsg, new ParseDataException(errorMsg));
            }
        }
    }
}
