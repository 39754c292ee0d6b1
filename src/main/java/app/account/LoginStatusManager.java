/*
 * Stores login-screen state in the "LOGIN_STATUS" key-value store. User name and password are
 * cached in fields and reloaded from the store when empty. The auto-login, manual-login and login
 * flags and the displayed user name are written straight to the store.
 */
package app.account;

import android.text.TextUtils;

import app.log.util.KeyValueCache;
import app.media.util.AppContext;

public class LoginStatusManager {

    public static LoginStatusManager sInstance;
    public KeyValueCache prefs;
    public String password;
    public String userName;

    /**
     * Double-checked creation of the single shared instance.
     */
    public static LoginStatusManager getInstance() {
        if (sInstance == null) {
            synchronized (LoginStatusManager.class) {
                if (sInstance == null) {
                    sInstance = new LoginStatusManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * An empty cached field triggers a store read, with "" when nothing is stored.
     */
    public String getPassword() {
        if (TextUtils.isEmpty(password)) {
            password = getPrefs().getString("password", "");
        }
        return password;
    }

    public final KeyValueCache getPrefs() {
        if (prefs == null) {
            prefs = new KeyValueCache(AppContext.getAppContext(), "LOGIN_STATUS");
        }
        return prefs;
    }

    public String getUserName() {
        if (TextUtils.isEmpty(userName)) {
            userName = getPrefs().getString("userName", "");
        }
        return userName;
    }

    /**
     * Read from the store on every call, returning false when the flag was never set.
     */
    public boolean isAutoLogin() {
        return getPrefs().getBoolean("autoLogin", false);
    }

    /**
     * 是否选择自动登录
     */
    public void setAutoLogin(boolean autoLogin) {
        getPrefs().putBoolean("autoLogin", autoLogin);
    }

    /**
     * Kept under its own key, separate from the "userName" value that getUserName returns.
     */
    public void setDisplayedUserName(String displayedUserName) {
        getPrefs().putString("displayed_userName", displayedUserName);
    }

    /**
     * 设置登录状态
     */
    public void setLogin(boolean logined) {
        // Stored under "isLogin"; nothing in this class reads it back.
        getPrefs().putBoolean("isLogin", logined);
    }

    /**
     * 是否是用户手动登录
     */
    public void setManualLogin(boolean isManualLogin) {
        getPrefs().putBoolean("manual_login", isManualLogin);
    }

    /**
     * Updates the field and the store together so getPassword returns the new value without a
     * store read.
     */
    public void setPassword(String password) {
        this.password = password;
        getPrefs().putString("password", password);
    }

    public void setUserName(String userName) {
        this.userName = userName;
        getPrefs().putString("userName", userName);
    }

}
