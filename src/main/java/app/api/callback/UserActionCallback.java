package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.User;

/**
 * record returns nothing; the other actions report their outcome through callbacks.
 */
public interface UserActionCallback {
    void record(String token, String detail);
    void fetchAction(String salt, int page, ResultCallback<String, String> callback);
    void sendAction(String token, String seal, String detail, ResultCallback<String, String> callback);
    void fetchUser(String amount, String type, String detail, ResultCallback<User, String> callback);
}
