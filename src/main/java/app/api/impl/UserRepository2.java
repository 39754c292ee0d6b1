/*
 * Handles account actions by calling AutocueApi and turning each response into a ResultCallback
 * outcome: saving login history, sending a captcha, resetting a password and registering. Each
 * network method routes its response to one of three parse methods. parseUserResult builds a User
 * from data.user, while parseTipsResult and parseStatusResult behave identically and just pass on
 * the tips text. A body with code 200 yields onSuccess, any other code yields onError with the
 * tips, and transport errors or unparseable bodies yield onFailure.
 */
package app.api.impl;

import app.api.core.ResultCallback;
import app.network.api.AutocueApi;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.account.LoginHistoryManager;
import app.api.callback.UserActionCallback;

import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.network.exception.ParseDataException;

import org.json.JSONObject;

/**
 * Holds no instance state, so each call is independent and results arrive only through the
 * callbacks passed in.
 */
public class UserRepository2 implements UserActionCallback {

    private static final String TAG = UserRepository2.class.getSimpleName();


    @Override
    public void saveAccount(String action, String value) {
        // Writes to the shared login history store directly, with no network call involved.
        LoginHistoryManager.getInstance().addPhoneHistory(action, value);
    }

    @Override
    public void sendCaptcha(String action, int type, final ResultCallback<String, String> callback) {
        // action and type are passed through unchanged, and the response body only needs code and
        // tips.
        AutocueApi.sendNotifyMessage(action, type, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                // 操作结果
                parseTipsResult(result, callback);
            }

            @Override
            public void onError(String errorMessage, Exception e) {
                if (callback != null) callback.onFailure(errorMessage, e);
            }
        });
    }

    @Override
    public void retrievePassword(String action, String userId, String flag, final ResultCallback<String, String> callback) {
        // The reset result is judged only by the body's code; no data field is read.
        AutocueApi.resetPasswordWithCode(action, userId, flag, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                // 操作结果
                parseStatusResult(result, callback);
            }

            @Override
            public void onError(String errorMessage, Exception e) {
                if (callback != null) callback.onFailure(errorMessage, e);
            }
        });
    }

    @Override
    public void register(String account, String password, String code, final ResultCallback<User, String> callback) {
        // 调用登录接口
        AutocueApi.login(account, password, code, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                // 登录结果
                parseUserResult(result, callback);
            }

            @Override
            public void onError(String errorMessage, Exception e) {
                if (callback != null) callback.onFailure(errorMessage, e);
            }
        });
    }


    public final void parseTipsResult(ResponseResult result, ResultCallback<String, String> callback) {
        try {
            String response = result.getResult();
            Logger.debugLong(TAG, "RESULT = "+ response);
            JSONObject resultObject = new JSONObject(response);
            // A missing code reads as 0 and a missing tips as empty text, so such a body takes the
            // onError path.
            int code = resultObject.optInt("code");
            String tips = resultObject.optString("tips");
            if (code == 200) {
                if (callback != null) callback.onSuccess(tips);
            } else {
                // 错误提示
                if (callback != null) callback.onError(tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
        }
    }

    public final void parseUserResult(ResponseResult result, ResultCallback<User, String> callback) {
        try {
            String response = result.getResult();
            Logger.debugLong(TAG, "RESULT = "+ response);
            JSONObject resultObject = new JSONObject(response);
            int code = resultObject.optInt("code");
            String tips = resultObject.optString("tips");
            if (code == 200) {
                // getJSONObject throws when data or user is absent, and that is reported as
                // onFailure with a ParseDataException.
                JSONObject data = resultObject.getJSONObject("data");
                JSONObject userObject = data.getJSONObject("user");
                User user = JsonUtils.fromJson(userObject.toString(), User.class);
                if (callback != null) callback.onSuccess(user);
            } else {
                // 错误提示
                if (callback != null) callback.onError(tips);
            }
        } catch (Exception e) {
            // The catch also covers exceptions thrown by the callback's own onSuccess or onError,
            // which then receives onFailure as well.
            e.printStackTrace();
            if (callback != null) callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
        }
    }

    /**
     * Same logic as parseTipsResult, kept as a separate entry point used by retrievePassword.
     */
    public final void parseStatusResult(ResponseResult result, ResultCallback<String, String> callback) {
        try {
            String response = result.getResult();
            Logger.debugLong(TAG, "RESULT = "+ response);
            JSONObject resultObject = new JSONObject(response);
            int code = resultObject.optInt("code");
            String tips = resultObject.optString("tips");
            if (code == 200) {
                if (callback != null) callback.onSuccess(tips);
            } else {
                // 错误提示
                if (callback != null) callback.onError(tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
        }
    }

}
