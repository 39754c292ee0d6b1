/*
 * Decides whether a newer build is available and builds the texts for an update prompt from values
 * kept in the "APP_UPDATE_INFO" key-value store. Each setter writes a value to its field and to
 * the store. Each getter reloads an empty field from the store, so values survive a process
 * restart. checkUpdate reads these values through the getters and compares them with the installed
 * version code. It then reports through exactly one UpdateCallback method, or through none when
 * the download URL is empty or the callback is null.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import app.log.util.KeyValueCache;
import app.log.util.PackageUtils;
import app.media.util.AppContext;

import com.beltatra.tici.R;

import java.text.MessageFormat;

/**
 * 特定版本强制更新，其它版本非强制更新
 */
public class AppUpdateManager {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    public static AppUpdateManager sInstance;
    /**
     * Opened on the first getPrefs call, using the application context.
     */
    public KeyValueCache prefs;

    /**
     * android最新应用下载地址
     */
    public String downUrl;

    /**
     * android需要特定版本号强制更新
     */
    public String forceVersion;

    /**
     * 最新版本号
     */
    public String newestVersion;

    /**
     * 版本提示信息
     */
    public String tips;

    /**
     * 显示版本号
     */
    public String versionName;

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static AppUpdateManager getInstance() {
        if (sInstance == null) {
            synchronized (AppUpdateManager.class) {
                if (sInstance == null) {
                    sInstance = new AppUpdateManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 特定版本强制更新，其它版本非强制更新
     */
    public void checkUpdate(Context context, UpdateCallback callback) {
        // The stored display name goes into the prompt title, while the installed package's
        // version name is used only in the no-update message.
        String versionName = getVersionName();
        String currentVersionName = PackageUtils.getVersionName(context);
        String newestVersionTemp = getNewestVersion();
        String forceVersionTemp = getForceVersion();
        int currentVersionCode = PackageUtils.getVersionCode(context);
        boolean hasNewVersion = false;
        boolean isForceUpdate = false;
        try {
            // Both stored strings are parsed as floats and compared with the integer version code;
            // e.g. newest "12", force "10" and installed code 11 give an update that is not
            // forced. The force value is parsed before any comparison, so if either parse throws,
            // both flags stay false and the no-update branch runs.
            float newestVersionValue = Float.parseFloat(newestVersionTemp);
            float forceVersionValue = Float.parseFloat(forceVersionTemp);
            float currentVersionValue = currentVersionCode;
            if (newestVersionValue > currentVersionValue) {
                hasNewVersion = true;
                // An update is forced only when a newer build also exists; a force value above the
                // current code has no effect if the newest value is not above it.
                if (forceVersionValue > currentVersionValue) {
                    isForceUpdate = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasNewVersion) {
            String url = getDownUrl();
            String tips = getTips();
            // 标题
            String upgradeTitle = context.getString(R.string.find_new_ver) + "v" + versionName;
            // 确定文本
            String positiveText = context.getString(R.string.update_now);
            // 提示信息
            String upgradeMessage;
            if (!TextUtils.isEmpty(tips)) {
                upgradeMessage = tips;
            } else {
                upgradeMessage = context.getString(R.string.new_ver_normal_tips);
            }
            // Tips use "|" as a line separator, so "A|B" becomes "A\nB"; String.split drops
            // trailing empty pieces, so a trailing "|" adds no blank line.
            String[] newContentArray = upgradeMessage.split("\\|");
            upgradeMessage = "";
            for (int i = 0; i < newContentArray.length; i++) {
                upgradeMessage += newContentArray[i];
                if (i != newContentArray.length - 1) {
                    upgradeMessage += "\n";
                }
            }
            // 取消的文本
            String negativeText;
            // A forced prompt offers leaving the app instead of postponing the update.
            if (isForceUpdate) {
                negativeText = context.getString(R.string.exit_app);
            } else {
                negativeText = context.getString(R.string.update_later);
            }
            // If the URL is empty, the update yields no callback at all, neither onUpdateAvailable
            // nor onNoUpdate.
            if (!TextUtils.isEmpty(url) && callback != null) {
                callback.onUpdateAvailable(upgradeTitle, upgradeMessage, negativeText, positiveText, url, isForceUpdate);
            }
        } else if (callback != null) {
            // The localized pattern is filled through MessageFormat, with the installed version
            // name as its first argument.
            String noUpdateText = MessageFormat.format(context.getString(R.string.not_found_new_ver), currentVersionName);
            callback.onNoUpdate(noUpdateText);
        }
    }

    /**
     * An empty field triggers a store read, so a value stored as "" is read again on every call.
     */
    public String getDownUrl() {
        if (TextUtils.isEmpty(downUrl)) {
            downUrl = getPrefs().getString("android_ver_down", "");
        }
        return downUrl;
    }

    public String getForceVersion() {
        if (TextUtils.isEmpty(forceVersion)) {
            // With nothing stored, force defaults to "0" and newest to "1", so an installed code
            // of 1 or more reports no update.
            forceVersion = getPrefs().getString("android_ver_force", "0");
        }
        return forceVersion;
    }

    /**
     * 获取用于显示的版本号
     */
    public String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            versionName = getPrefs().getString("android_ver_name", "");
        }
        return versionName;
    }

    public String getNewestVersion() {
        if (TextUtils.isEmpty(newestVersion)) {
            newestVersion = getPrefs().getString("android_ver_newest", "1");
        }
        return newestVersion;
    }

    public String getTips() {
        if (TextUtils.isEmpty(tips)) {
            tips = getPrefs().getString("android_ver_tips", "");
        }
        return tips;
    }

    public final Context getContext() {
        return AppContext.getAppContext();
    }

    public final KeyValueCache getPrefs() {
        if (prefs == null) {
            prefs = new KeyValueCache(getContext(), "APP_UPDATE_INFO");
        }
        return prefs;
    }

    /**
     * Writes the field and the store together so the getter and later sessions see the same value.
     */
    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
        getPrefs().putString("android_ver_down", downUrl);
    }

    public void setForceVersion(String forceVersion) {
        this.forceVersion = forceVersion;
        getPrefs().putString("android_ver_force", forceVersion);
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
        getPrefs().putString("android_ver_name", versionName);
    }

    public void setNewestVersion(String newestVersion) {
        this.newestVersion = newestVersion;
        getPrefs().putString("android_ver_newest", newestVersion);
    }

    public void setTips(String tips) {
        this.tips = tips;
        getPrefs().putString("android_ver_tips", tips);
    }

    public interface UpdateCallback {
        void onNoUpdate(String message);

        void onUpdateAvailable(String title, String message, String negativeText, String positiveText, String url, boolean isForceUpdate);
    }
}
