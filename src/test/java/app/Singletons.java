/*
 * Nulls the app's static singleton fields so the next getInstance builds a fresh instance on the
 * current test's application; every test's setUp calls reset first.
 */
package app;

import app.account.AppUpdateManager;
import app.account.LoginHistoryManager;
import app.account.LoginStatusManager;
import app.account.OemManager;
import app.account.UserSession;
import app.cache.CacheManager;

/**
 * Robolectric gives each test a new application, but the app's singletons are static: they are
 * dropped before each test so none keeps the previous test's preferences.
 */
public class Singletons {

    public static void reset() {
        CacheManager.instance = null;
        UserSession.sInstance = null;
        LoginStatusManager.sInstance = null;
        LoginHistoryManager.sInstance = null;
        AppUpdateManager.sInstance = null;
        OemManager.sInstance = null;
    }
}
