package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.User;

/**
 * pay reports a string result; fetchUser reports a parsed User object.
 */
public interface UserPaymentCallback {
    void updateUserInfo(String mode, String id, int pageSize, ResultCallback<String, String> callback);
    void fetchUserProfile(String token, String id, ResultCallback<User, String> callback);
}
