/*
 * Exposes login history through the callback interface by handing both calls to the
 * LoginHistoryManager singleton: one removes the stored entry for a uuid and token, the other
 * returns the stored list.
 */
package app.api.impl;

import app.account.LoginHistoryManager;
import app.api.callback.LoginHistoryCallback;

import com.beltatra.tici.module.bean.LoginHistory;

import java.util.List;

public class LoginHistoryRepo implements LoginHistoryCallback {

    @Override
    public void deleteAccount(String uuid, String token) {
        LoginHistoryManager.getInstance().removePhoneHistory(uuid, token);
    }

    @Override
    public List<LoginHistory> getLoginHistory() {
        return LoginHistoryManager.getInstance().getHistoryList();
    }
}
