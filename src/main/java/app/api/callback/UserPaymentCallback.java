package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.User;

/**
 * updateUserInfo reports a string result; fetchUserProfile reports a parsed User object.
 */
public interface UserPaymentCallback {
    void updateUserInfo(String mode, String id, int pageSize, ResultCallback<String, String> callback);
    void fetchUserProfile(String token, String id, ResultCallback<User, String> callback);
}
