package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.User;

/**
 * saveAccount returns nothing; the other actions report their outcome through callbacks.
 */
public interface UserActionCallback {
    void saveAccount(String token, String detail);
    void sendCaptcha(String salt, int page, ResultCallback<String, String> callback);
    void retrievePassword(String token, String seal, String detail, ResultCallback<String, String> callback);
    void register(String amount, String type, String detail, ResultCallback<User, String> callback);
}
