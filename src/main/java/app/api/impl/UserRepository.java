package app.api.impl;

import app.account.LoginHistoryManager;
import app.api.callback.UserHistoryCallback;
import app.api.core.ResultCallback;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.network.api.AutocueApi;

import com.beltatra.tici.module.bean.LoginHistory;
import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.network.exception.ParseDataException;

import java.util.List;

import org.json.JSONObject;

/**
 * User login and locally stored login history. History is held by LoginHistoryManager, and login
 * goes through AutocueApi.
 */
public class UserRepository implements UserHistoryCallback {
    public static final String TAG = UserRepository.class.getSimpleName();

    @Override
    public void saveAccount(String userName, String password) {
        LoginHistoryManager.getInstance().addPhoneHistory(userName, password);
    }

    @Override
    public void login(String phoneNumber, String code, final ResultCallback<User, String> callback) {
        // The third argument to userLogin is always passed as an empty string here.
        AutocueApi.login(phoneNumber, code, "", new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult info) {
                UserRepository.this.parseLogin(info, callback);
            }

            @Override
            public void onError(String errorCode, Exception e) {
                if (callback != null) {
                    callback.onFailure(errorCode, e);
                }
            }
        });
    }

    @Override
    public void removeLoginHistory(String phone, String password) {
        LoginHistoryManager.getInstance().removePhoneHistory(phone, password);
    }

    @Override
    public List<LoginHistory> getLoginHistory() {
        return LoginHistoryManager.getInstance().getHistoryList();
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
            // The exception message may be null. It is passed through unchanged as both the error
            // code and the ParseDataException message.
            e.printStackTrace();
            if(listener != null){
                String message = e.getMessage();
                listener.onFailure(message,new ParseDataException(message));
            }
        }
    }
}
