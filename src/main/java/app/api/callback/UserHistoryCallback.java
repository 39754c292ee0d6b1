/*
 * Pairs synchronous account-history methods, keyed by user name or phone plus password, with one
 * asynchronous login by phone number and code that delivers a User.
 */
package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.LoginHistory;
import com.beltatra.tici.module.bean.User;

import java.util.List;

public interface UserHistoryCallback {
    void saveAccount(String userName, String password);
    void removeLoginHistory(String phone, String password);
    void login(String phoneNumber, String code, ResultCallback<User, String> callback);
    List<LoginHistory> getLoginHistory();
}
