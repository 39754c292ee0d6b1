/*
 * Keeps a most-recent-first list of past logins, serialized as JSON under the "history" key of the
 * "LOGIN_HISTORY" store and mirrored in localHistory. Adding and removing both read the whole
 * list, edit it by matching the phone field only, and write the full JSON back through
 * setLocalHistory, so each change rewrites the whole stored string. An empty string means no
 * history, and getHistoryList returns that as null rather than as an empty list.
 */
package app.account;

import android.text.TextUtils;

import app.log.util.JsonUtils;
import app.log.util.KeyValueCache;
import app.log.util.Logger;
import app.media.util.AppContext;

import com.google.gson.reflect.TypeToken;
import com.beltatra.tici.module.bean.LoginHistory;

import java.util.ArrayList;
import java.util.List;

public class LoginHistoryManager {

    /**
     * Log tag passed to Logger.
     */
    public static final String TAG = "c";
    public static LoginHistoryManager sInstance;
    public KeyValueCache prefs;
    /**
     * 登录历史记录
     */
    public String localHistory;

    /**
     * Double-checked creation of the single shared instance.
     */
    public static LoginHistoryManager getInstance() {
        if (sInstance == null) {
            synchronized (LoginHistoryManager.class) {
                if (sInstance == null) {
                    sInstance = new LoginHistoryManager();
                }
            }
        }
        return sInstance;
    }

    public void addHistory(LoginHistory loginHistory) {
        if (loginHistory == null) {
            return;
        }
        // A null result means nothing is stored yet, and that case starts a new one-element list.
        List<LoginHistory> historyList = getHistoryList();
        if (historyList != null) {
            int exitIndex = -1;
            // 查找指定位置的历史记录
            for (int i = 0; i < historyList.size(); i++) {
                LoginHistory item = historyList.get(i);
                // Entries match on phone alone, so the new entry's password replaces the old one;
                // e.g. list [B, A] plus a new A gives [A, B].
                if (item.getPhone().equals(loginHistory.getPhone())) {
                    exitIndex = i;
                    break;
                }
            }
            // Removing before inserting at index 0 keeps one entry per phone and puts the latest
            // login first.
            if (exitIndex != -1) {
                // 移除之前的记录
                historyList.remove(exitIndex);
            }
            // 添加记录到顶部
            historyList.add(0, loginHistory);
        } else {
            historyList = new ArrayList<>();
            historyList.add(loginHistory);
        }
        String history = JsonUtils.toJson(historyList);
        Logger.debugLong(TAG, "addHistory：count = " + historyList.size());
        setLocalHistory(history);
    }

    /**
     * Builds an entry holding only phone and password and passes it through the same
     * dedupe-and-move-to-front path.
     */
    public void addPhoneHistory(String phone, String password) {
        LoginHistory loginHistory = new LoginHistory();
        loginHistory.setPhone(phone);
        loginHistory.setPassword(password);
        addHistory(loginHistory);
    }

    /**
     * Returns null for an empty stored string; otherwise returns the list JsonUtils parses, with
     * the TypeToken supplying the element type that generic erasure would lose.
     */
    public List<LoginHistory> getHistoryList() {
        String history = getLocalHistory();
        List<LoginHistory> adHistoryList;
        if (TextUtils.isEmpty(history)) {
            return null;
        } else {
            adHistoryList = JsonUtils.fromJsonType(history, new TypeToken<List<LoginHistory>>() {
            });
        }
        return adHistoryList;
    }

    public final String getLocalHistory() {
        // Only an empty cache triggers a store read, so once loaded the field is served until
        // setLocalHistory replaces it.
        if (TextUtils.isEmpty(localHistory)) {
            localHistory = getPrefs().getString("history", "");
        }
        Logger.debugLong(TAG, "getLocalHistory isEmpty = " + TextUtils.isEmpty(localHistory));
        return localHistory;
    }

    public final KeyValueCache getPrefs() {
        if (prefs == null) {
            prefs = new KeyValueCache(AppContext.getAppContext(), "LOGIN_HISTORY");
        }
        return prefs;
    }

    /**
     * 删除这条历史记录
     */
    public void removeHistory(LoginHistory loginHistory) {
        if (loginHistory == null) {
            return;
        }
        List<LoginHistory> historyList = getHistoryList();
        if (historyList != null) {
            int exitIndex = -1;
            // 查找指定位置的历史记录
            for (int i = 0; i < historyList.size(); i++) {
                LoginHistory item = historyList.get(i);
                // Matching ignores the password, so the entry with the same phone is removed
                // whatever password it holds.
                if (item.getPhone().equals(loginHistory.getPhone())) {
                    exitIndex = i;
                    break;
                }
            }
            if (exitIndex != -1) {
                // 移除之前的记录
                historyList.remove(exitIndex);
                // 如果被移除的记录是最后一条的话，就清空这个字段
                if (historyList.size() == 0) {
                    // Writes "" rather than an empty JSON array, so getHistoryList returns null
                    // just as it does for a store that was never written.
                    setLocalHistory("");
                    return;
                }
            } else {
                // If no entry matches, the store is left untouched.
                return;
            }
            String history = JsonUtils.toJson(historyList);
            Logger.debugLong(TAG, "removeHistory：count = " + historyList.size());
            setLocalHistory(history);
        }
    }

    public void removePhoneHistory(String phone, String password) {
        LoginHistory loginHistory = new LoginHistory();
        loginHistory.setPhone(phone);
        loginHistory.setPassword(password);
        removeHistory(loginHistory);
    }

    /**
     * Every write of the history goes through here, updating the cache and the store together.
     */
    public final void setLocalHistory(String history) {
        this.localHistory = history;
        getPrefs().putString("history", history);
    }
}
