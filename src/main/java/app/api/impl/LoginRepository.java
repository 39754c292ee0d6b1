/*
 * Wraps AutocueApi login requests and turns each raw JSON response into one of three callback
 * outcomes. A body whose code is 200 gives onSuccess with the parsed data. Any other code gives
 * onError with the body's tips. Transport errors and bodies that fail to parse give onFailure with
 * a message and an exception. The network callbacks hand the ResponseResult to parseUserResult or
 * parsePlatformConfig, which keep no state of their own; lasting data lives in the
 * LoginHistoryManager and CacheManager singletons.
 */
package app.api.impl;

import app.api.core.ResultCallback;
import app.network.api.AutocueApi;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.cache.CacheManager;
import app.account.LoginHistoryManager;
import app.api.callback.UserLoginCallback;

import com.beltatra.tici.module.bean.LoginHistory;
import com.beltatra.tici.module.bean.SysConfig;
import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.network.exception.ParseDataException;

import java.util.List;

import org.json.JSONObject;

/**
 * 登录仓库类：负责处理登录逻辑
 */
public class LoginRepository implements UserLoginCallback {
    private static final String TAG = LoginRepository.class.getSimpleName();

    @Override
    public void saveConfig(String action, String value) {
        // Delegates straight to the shared login history store; no network call or callback is
        // involved.
        LoginHistoryManager.getInstance().addPhoneHistory(action, value);
    }

    @Override
    public void sendVerificationCode(String phone, boolean isNewUser, final ResultCallback<String, String> callback) {
        // The response goes through parsePlatformConfig, which caches the returned config value
        // before the caller hears of success.
        AutocueApi.getSysConfigOpt(phone, isNewUser, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                // 操作结果
                parsePlatformConfig(result, callback);
            }

            @Override
            public void onError(String errorMessage, Exception e) {
                if (callback != null) callback.onFailure(errorMessage, e);
            }
        });
    }

    @Override
    public void loginWithPassword(String phone, String password, final ResultCallback<User, String> callback) {
        // The third login argument is given as an empty string here, and a successful body is
        // turned into a User by parseUserResult.
        AutocueApi.login(phone, password, "", new Callback<ResponseResult>() {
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


    @Override
    public List<LoginHistory> getLoginHistory() {
        return LoginHistoryManager.getInstance().getHistoryList();
    }

    @Override
    public long getRemainingWaitMillis(long lastClickTime) {
        // Returns how long the caller must still wait within a 3-second window. With lastClickTime
        // 1200 ms ago, delta is 1200 and the result is 1800; at 3000 ms or more it is 0. A
        // lastClickTime in the future makes delta negative and the result larger than 3000.
        long now = System.currentTimeMillis();
        long delta = now - lastClickTime;
        long timeLimit = 3 * 1000;
        return delta >= timeLimit ? 0 : timeLimit - delta;
    }




    public final void parseUserResult(ResponseResult result, ResultCallback<User, String> callback) {
        try {
            String response = result.getResult();
            Logger.debugLong(TAG, "RESULT = " + response);
            JSONObject resultObject = new JSONObject(response);
            // optInt yields 0 when code is missing or not numeric, and optString yields empty tips
            // when tips is missing, so such a body takes the onError path instead of throwing.
            int code = resultObject.optInt("code");
            String tips = resultObject.optString("tips");
            if (code == 200) {
                // getJSONObject throws if data or user is absent, and the catch below reports that
                // as onFailure with a ParseDataException.
                JSONObject data = resultObject.getJSONObject("data");
                JSONObject userObject = data.getJSONObject("user");
                User user = JsonUtils.fromJson(userObject.toString(), User.class);
                if (callback != null) callback.onSuccess(user);
            } else {
                // 错误提示
                if (callback != null) callback.onError(tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Anything thrown in the try block lands here, including exceptions from
            // callback.onSuccess or onError themselves, so a callback that throws also receives
            // onFailure.
            if (callback != null)
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
        }
    }

    public final void parsePlatformConfig(ResponseResult result, ResultCallback<String, String> callback) {
        try {
            String response = result.getResult();
            Logger.debugLong(TAG, "RESULT = " + response);
            JSONObject resultObject = new JSONObject(response);
            int code = resultObject.optInt("code");
            String tips = resultObject.optString("tips");
            if (code == 200) {
                JSONObject data = resultObject.getJSONObject("data");
                SysConfig sysConfig = JsonUtils.fromJson(data.toString(), SysConfig.class);
                // Only the config's value field is cached, under platform_online_data. onSuccess
                // below receives the tips text, so callers must read the value back from
                // CacheManager.
                if (sysConfig != null) {
                    String value = sysConfig.getValue();
                    Logger.debugLong(TAG,"PLATFORM_ONLINE_VERSION = "+value);
                    CacheManager.getInstance().putString("platform_online_data", value);
                }

                if (callback != null) callback.onSuccess(tips);
            } else {
                // 错误提示
                if (callback != null) callback.onError(tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
        }
    }
}
