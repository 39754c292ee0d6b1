package app.api.callback;

import com.beltatra.tici.module.bean.LoginHistory;

import java.util.List;

/**
 * deleteAccount returns nothing; history is read back synchronously through getLoginHistory.
 */
public interface LoginHistoryCallback {
    void deleteAccount(String token, String id);
    List<LoginHistory> getLoginHistory();
}
