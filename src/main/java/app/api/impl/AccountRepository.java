package app.api.impl;

import app.account.LoginHistoryManager;
import app.api.callback.UserCallback;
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
 * Registration, SMS code requests and local account history. Server replies use a code/tips
 * envelope, where 200 means success.
 */
public class AccountRepository implements UserCallback {
    public static final String TAG = AccountRepository.class.getSimpleName();

    @Override
    public void saveAccount(String userName, String password) {
        LoginHistoryManager.getInstance().addPhoneHistory(userName, password);
    }

    @Override
    public void registerUser(String phoneNumber, String password, String inviteCode, String source, final ResultCallback<User, String> listener) {
        // A successful registration reply has the same shape as a login reply, so it is parsed by
        // parseLogin.
        AutocueApi.loginWithSource(phoneNumber, password, inviteCode, source, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult info) {
                parseLogin(info, listener);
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
    public void sendSmsCode(String phoneNumber, final ResultCallback<String, String> listener) {
        // The 1 is passed unchanged as the message type for sendNotifyMassage.
        AutocueApi.sendNotifyMessage(phoneNumber, 1, new Callback<ResponseResult>() {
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

    // 解析登录接口
    public final void parseLogin(ResponseResult info, final ResultCallback<User, String> listener) {
        try {
            String result = info.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);
            JSONObject jsonObject = new JSONObject(result);
            int status_code = jsonObject.optInt("code");
            String tips = jsonObject.optString("tips");
            if (status_code == 200){
                JSONObject dataObj = jsonObject.getJSONObject("data");
                // getJSONObject throws instead of returning null, so a reply without a user never
                // reaches onSuccess.
                JSONObject userObj = dataObj.getJSONObject("user");
                User user = JsonUtils.fromJson(userObj.toString(), User.class);
                if(listener != null){
                    listener.onSuccess(user);
                }
            }else{
                if(listener != null){
                    listener.onError(tips);
                }
            }
        } catch (Exception e){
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
