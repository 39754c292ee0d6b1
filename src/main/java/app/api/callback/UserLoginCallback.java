/*
 * sendVerificationCode reports a String and loginWithPassword a User through ResultCallback.
 * saveConfig, getLoginHistory and getRemainingWaitMillis are synchronous, and the last returns a
 * long derived from a start time.
 */
package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.LoginHistory;
import com.beltatra.tici.module.bean.User;

import java.util.List;

public interface UserLoginCallback {
    void saveConfig(String status, String message);
    void sendVerificationCode(String salt, boolean enabled, ResultCallback<String, String> callback);
    void loginWithPassword(String token, String suffix, ResultCallback<User, String> callback);
    List<LoginHistory> getLoginHistory();
    long getRemainingWaitMillis(long startTime);
}
