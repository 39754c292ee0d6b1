package app.api.impl;

import app.api.callback.UserPaymentCallback;
import app.api.core.ResultCallback;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.network.api.AutocueApi;

import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.network.exception.ParseDataException;

import org.json.JSONObject;

/**
 * Account counter updates and profile fetches, parsed from the code/tips envelope.
 */
public class ProfileRepository implements UserPaymentCallback {
    public static final String TAG = ProfileRepository.class.getSimpleName();

    @Override
    public void updateUserInfo(String userId, String key, int price, final ResultCallback<String, String> listener) {
        // The reply carries only a message, so it is parsed by parseMessage rather than parseInfo.
        AutocueApi.addUserCount(userId, key, price, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult info) {
                parseMessage(info, listener);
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
    public void fetchUserProfile(String userId, String enterCode, final ResultCallback<User, String> listener) {
        AutocueApi.getUserInfo(userId, enterCode, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult info) {
                parseInfo(info, listener);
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
     * On code 200, data.user becomes a User for onSuccess. A missing data or user object throws
     * and goes to onFailure with a ParseDataException. Other codes pass tips to onError.
     */
    public final void parseInfo(ResponseResult info, final ResultCallback<User, String> listener){
        try {
            String result = info.getResult();
            Logger.debugLong(TAG, "RESULT = "+result);
            JSONObject jsonObject = new JSONObject(result);
            int status_code = jsonObject.optInt("code");
            String tips = jsonObject.optString("tips");
            if(status_code == 200){
                JSONObject dataJsonObj = jsonObject.getJSONObject("data");
                JSONObject userObject = dataJsonObj.getJSONObject("user");
                User user = JsonUtils.fromJson(userObject.toString(), User.class);
                if(listener != null){
                    listener.onSuccess(user);
                }
            }else{
                if(listener != null){
                    listener.onError(tips);
                }
            }
        }catch (Exception e){
            // The stack trace is printed, and listeners only see the message. That message may be
            // null.
            e.printStackTrace();
            if(listener != null){
                String message = e.getMessage();
                listener.onFailure(message,new ParseDataException(message));
            }
        }
    }
    // 解析提示信息
    public final void parseMessage(ResponseResult info, final ResultCallback<String, String> listener){
        try {
            String result = info.getResult();
            Logger.debugLong(TAG, "RESULT = "+result);
            JSONObject jsonObject = new JSONObject(result);
            int status_code = jsonObject.optInt("code");
            String tips = jsonObject.optString("tips");
            if(status_code == 200){
                if(listener != null){
                    listener.onSuccess(tips);
                }
            }else{
                if(listener != null){
                    listener.onError(tips);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            if(listener != null){
                String message = e.getMessage();
                listener.onFailure(message, new ParseDataException(message));
            }
        }
    }
}
