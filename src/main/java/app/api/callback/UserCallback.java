package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.User;

/**
 * saveAccount returns nothing, while registerUser and sendSmsCode report their outcome through callbacks.
 */
public interface UserCallback {
    void saveAccount(String token, String value);
    void registerUser(String account, String password, String code, String model, ResultCallback<User, String> callback);
    void sendSmsCode(String token, ResultCallback<String, String> callback);
}
