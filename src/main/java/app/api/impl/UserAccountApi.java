/*
 * Handles two sign-in style requests whose replies both carry a user. One submits third-party
 * profile data (open id, union id, avatar URL and nickname); the other submits a phone number and
 * a verification code. Each sends one request, and its parser decodes data into a User and stores
 * it in the UserSession singleton before calling onSuccess. The caller receives only the tips
 * text, so the user has to be read from UserSession afterward. Transport errors go to onFailure.
 */
package app.api.impl;

import app.account.UserSession;
import app.api.callback.WeChatBindModel;
import app.api.core.ResultCallback;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.network.api.AutocueApi;

import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.network.exception.ParseDataException;

import org.json.JSONObject;

public class UserAccountApi implements WeChatBindModel {
    public static final String TAG = "r0";

    @Override
    public void submitAuthCode(String openId, String unionId, String headImgUrl, String nickName, final ResultCallback<String, String> callback) {
        AutocueApi.wxAuth(openId, unionId, headImgUrl, nickName, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                parseUserResult(result, callback);
            }

            @Override
            public void onError(String code, Exception e) {
                if (callback != null) {
                    callback.onFailure(code, e);
                }
            }
        });
    }

    @Override
    public void bindUserInfo(String phone, String verifyCode, final ResultCallback<String, String> callback) {
        // The phone reply is handled by parseLoginResult and the profile reply by parseUserResult;
        // the two parsers do the same work.
        AutocueApi.transferFinance(phone, verifyCode, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                parseLoginResult(result, callback);
            }

            @Override
            public void onError(String code, Exception e) {
                if (callback != null) {
                    callback.onFailure(code, e);
                }
            }
        });
    }

    public final void parseLoginResult(ResponseResult responseResult, ResultCallback<String, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject rootJson = new JSONObject(result);
            int code = rootJson.optInt("code");
            String tips = rootJson.optString("tips");
            if (code == 200) {
                //成功
                JSONObject dataJsonObject = rootJson.optJSONObject("data");
                User user = JsonUtils.fromJson(dataJsonObject.toString(), User.class);
                // If decoding yields null the session keeps its previous user, yet onSuccess still
                // fires, so callers cannot tell the two cases apart from the callback alone.
                if (user != null) {
                    // The session is set before the callback, so a listener that reads UserSession
                    // inside onSuccess already sees the new user.
                    UserSession.getInstance().setUser(user);
                }

                if (callback != null) {
                    callback.onSuccess(tips);
                }

            } else {
                if (callback != null) {
                    callback.onError(tips);
                }
            }

        } catch (Exception e) {
            // An exception thrown by the caller's onSuccess is also caught here, after the session
            // has already been updated.
            e.printStackTrace();
            if (callback != null) {
                String errorMsg = e.getMessage();
                ParseDataException parseDataException = new ParseDataException(errorMsg);
                callback.onFailure(errorMsg, parseDataException);
            }
        }
    }

    public final void parseUserResult(ResponseResult responseResult, ResultCallback<String, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject rootJson = new JSONObject(result);
            int code = rootJson.optInt("code");
            String tips = rootJson.optString("tips");
            if (code == 200) {
                //成功
                JSONObject dataJsonObject = rootJson.optJSONObject("data");
                User user = JsonUtils.fromJson(dataJsonObject.toString(), User.class);
                if (user != null) {
                    UserSession.getInstance().setUser(user);
                }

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
            if (callback != null) {
                String errorMsg = e.getMessage();
                ParseDataException parseDataException = new ParseDataException(errorMsg);
                callback.onFailure(errorMsg, parseDataException);
            }
        }
    }
}
