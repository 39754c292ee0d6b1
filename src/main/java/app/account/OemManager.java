/*
 * Chooses which branded configuration the app uses and which launcher alias is visible. A static
 * table maps each id to an OemDetail with its activity-alias name, logo resources and contact
 * flag, and the "0" entry is the fallback for any unknown id. The current id is kept in the "OEM"
 * store and cached in oemId. Callers such as UserSession set it, and refreshLauncherIcon then
 * compares the alias state in PackageManager with that id. When needed, it enables the current
 * alias and disables all others.
 */
package app.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import app.cache.CacheManager;
import app.log.util.KeyValueCache;
import app.log.util.Logger;
import app.log.util.PackageUtils;
import app.media.util.AppContext;
import app.media.util.TagParser;

import com.beltatra.tici.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 白标信息管理类<br/>
 */
public class OemManager {

    /**
     * Log tag passed to Logger.
     */
    public static final String TAG = "e";
    /**
     * 未定义OEM
     */
    private static final String OEM_ID_NORMAL = "0";
    /**
     * The branded ids a user can be assigned; UserSession.filterOemId accepts only these, and
     * getOemDetail maps any id missing from oemDetails to the "0" entry.
     */
    public static final String[] oemIds = new String[]{
            "2653",
            "6555",
            "7338"
    };
    /**
     * 可能的白标
     */
    public static final Map<String, OemDetail> oemDetails = new HashMap<>();
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    public static OemManager sInstance;

    static {
        // 默认配置
        String packageName = AppContext.getPackageName();
        // The default entry under id "0" is used when no id is stored and as the fallback for
        // unknown ids.
        OemDetail oemDetail = new OemDetail();
        oemDetail.setId(OEM_ID_NORMAL);
        oemDetail.setName("");
        oemDetail.setAliasName(packageName + ".NormalAlias");
        oemDetail.setAppLogo(R.mipmap.ic_launcher);
        oemDetail.setAppLogoRound(R.mipmap.ic_launcher_round);
        oemDetail.setSplashLogo(R.drawable.ic_splash_logo);
        oemDetail.setLoginLogo(R.drawable.ic_login_logo);
        oemDetail.setAboutLogo(R.drawable.ic_splash_logo);
        oemDetail.setShareLogo(R.drawable.ic_share_logo);
        oemDetail.setTaskLogo(R.drawable.ic_task_logo);
        oemDetail.setShowContact(false);
        oemDetails.put(OEM_ID_NORMAL, oemDetail);

        // 白标 2653 配置
        oemDetail = new OemDetail();
        oemDetail.setId("2653");
        oemDetail.setName("示例一");
        oemDetail.setAliasName(packageName + ".QsyAlias");
        oemDetail.setAppLogo(R.mipmap.ic_launcher_qsy);
        oemDetail.setAppLogoRound(R.mipmap.ic_launcher_qsy_round);
        oemDetail.setSplashLogo(R.drawable.ic_splash_logo_qsy);
        oemDetail.setLoginLogo(R.drawable.ic_login_logo_qsy);
        oemDetail.setAboutLogo(R.drawable.ic_splash_logo_qsy);
        oemDetail.setShareLogo(R.drawable.ic_share_logo_qsy);
        oemDetail.setTaskLogo(R.drawable.ic_task_logo_qsy);
        // Of all the table's entries, only 2653 enables the contact option.
        oemDetail.setShowContact(true);
        oemDetails.put("2653", oemDetail);

        // 白标 6555 配置
        oemDetail = new OemDetail();
        oemDetail.setId("6555");
        oemDetail.setName("示例二");
        oemDetail.setAliasName(packageName + ".FzAlias");
        oemDetail.setAppLogo(R.mipmap.ic_launcher_fz);
        oemDetail.setAppLogoRound(R.mipmap.ic_launcher_fz_round);
        oemDetail.setSplashLogo(R.drawable.ic_splash_logo_fz);
        oemDetail.setLoginLogo(R.drawable.ic_login_logo_fz);
        oemDetail.setAboutLogo(R.drawable.ic_splash_logo_fz);
        oemDetail.setShareLogo(R.drawable.ic_share_logo_fz);
        oemDetail.setTaskLogo(R.drawable.ic_task_logo_fz);
        oemDetail.setShowContact(false);
        oemDetails.put("6555", oemDetail);

        // 白标 7338 配置
        oemDetail = new OemDetail();
        oemDetail.setId("7338");
        oemDetail.setName("示例三");
        oemDetail.setAliasName(packageName + ".DqAlias");
        oemDetail.setAppLogo(R.mipmap.ic_launcher_dq);
        oemDetail.setAppLogoRound(R.mipmap.ic_launcher_dq_round);
        oemDetail.setSplashLogo(R.drawable.ic_splash_logo_dq);
        oemDetail.setLoginLogo(R.drawable.ic_login_logo_dq);
        oemDetail.setAboutLogo(R.drawable.ic_splash_logo_dq);
        oemDetail.setShareLogo(R.drawable.ic_share_logo_dq);
        oemDetail.setTaskLogo(R.drawable.ic_task_logo_dq);
        oemDetail.setShowContact(false);
        oemDetails.put("7338", oemDetail);
    }

    /**
     * Opened on the first getPrefs call, using the application context.
     */
    public KeyValueCache prefs;

    /**
     * Cached copy of the "OEM_ID" store value; an empty value triggers a reread.
     */
    public String oemId;

    /**
     * Double-checked creation of the single shared instance.
     */
    public static OemManager getInstance() {
        if (sInstance == null) {
            synchronized (OemManager.class) {
                if (sInstance == null) {
                    sInstance = new OemManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 替换启动图标
     */
    public final void updateLauncherIcons(Context context) {
        PackageManager pm = context.getPackageManager();
        String curOemId = getOemId();
        // Every entry is visited, the default included, so the alias whose key equals the stored
        // id is enabled and every other alias is disabled.
        for (String oemId : oemDetails.keySet()) {
            OemDetail item = oemDetails.get(oemId);
            String aliasName = item.getAliasName();
            Logger.debugLong(TAG, "changeLogo aliasName = " + aliasName + " | oemId = " + oemId + " | 当前的oemId = " + curOemId);
            Logger.debugLong(TAG, "changeLogo en = " + pm.getComponentEnabledSetting(new ComponentName(context, aliasName)));
            // DONT_KILL_APP keeps the running process alive while component states change.
            if (oemId.equals(curOemId)) {
                // 设置为显示
                pm.setComponentEnabledSetting(new ComponentName(context, aliasName), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else {
                // 设置为隐藏
                pm.setComponentEnabledSetting(new ComponentName(context, aliasName), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }

    /**
     * 刷新应用图标
     */
    public void refreshLauncherIcon(Context context) {
        // Checks first, so component states are rewritten only when the visible alias does not
        // match the expected one.
        if (needsIconChange(context)) {
            updateLauncherIcons(context);
        }
    }

    /**
     * 是否需要切换图标，当前显示的图标与应该显示的OEM不匹配时进行切换
     */
    public final boolean needsIconChange(Context context) {
        // Goes through getCurrentOemDetail, so an unknown stored id is checked against the default
        // alias.
        OemDetail oemDetail = getCurrentOemDetail();
        String aliasName = oemDetail.getAliasName();
        String oemId = oemDetail.getId();
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        Logger.debugLong(TAG, "检查是否切换图标 aliasName = " + aliasName + " | packageName = " + packageName);
        // The result is one of PackageManager's COMPONENT_ENABLED_STATE values, where DEFAULT
        // means the manifest setting applies.
        int enabled = pm.getComponentEnabledSetting(new ComponentName(context, aliasName));
        Logger.debugLong(TAG, "检查是否切换图标 aliasName = " + aliasName + " | enabled = " + enabled);
        boolean isChange = true;
        // The default alias counts as showing in any state except explicitly disabled, including
        // DEFAULT, while a branded alias counts only when explicitly enabled. For example, id
        // "2653" with its alias in the DEFAULT state gives isChange true.
        if (OEM_ID_NORMAL.equals(oemId)) {
            if (enabled != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                isChange = false;
            }
        } else {
            if (enabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                isChange = false;
            }
        }
        Logger.debugLong(TAG, "检查是否切换图标 aliasName = " + aliasName + " | isChange = " + isChange);
        // Overrides the check above: when the channel meta-data equals the checked value, ignoring
        // case, and the version code is above an integer tag parsed from the cached
        // platform_online_data string, no switch happens. The tag defaults to 0, so with no cached
        // value a version code of 5 on that channel returns false.
        String channel = PackageUtils.getMetaData(AppContext.getAppContext(), "UMENG_CHANNEL");
        int tencentVerMax = TagParser.parseIntTag(CacheManager.getInstance().getString("platform_online_data", ""), "tencent", 0);
        int curVersion = PackageUtils.getVersionCode(AppContext.getAppContext());
        if ("qq".equalsIgnoreCase(channel) && curVersion > tencentVerMax) {
            isChange = false;
        }
        return isChange;
    }

    /**
     * 获取当前OEM配置
     */
    public OemDetail getCurrentOemDetail() {
        return getOemDetail(getOemId());
    }

    /**
     * An unknown or null id falls back to the "0" entry, so callers get a non-null detail as long
     * as that entry is registered.
     */
    public OemDetail getOemDetail(String oemId) {
        OemDetail oemDetail = OemManager.oemDetails.get(oemId);
        if (oemDetail == null) {
            oemDetail = OemManager.oemDetails.get(OEM_ID_NORMAL);
        }
        return oemDetail;
    }

    /**
     * Defaults to "0" when nothing is stored; an empty cached value triggers a store read.
     */
    public String getOemId() {
        if (TextUtils.isEmpty(oemId)) {
            oemId = getPrefs().getString("OEM_ID", OEM_ID_NORMAL);
        }
        return oemId;
    }

    public final KeyValueCache getPrefs() {
        if (prefs == null) {
            prefs = new KeyValueCache(AppContext.getAppContext(), "OEM");
        }
        return prefs;
    }

    /**
     * Only records the id; the visible alias changes when refreshLauncherIcon or
     * updateLauncherIcons runs next.
     */
    public void setOemId(String oemId) {
        this.oemId = oemId;
        getPrefs().putString("OEM_ID", oemId);
    }

    /**
     * 白标信息
     */
    public static class OemDetail {
        /**
         * Key of this entry in oemDetails, compared with the current id when choosing the alias.
         */
        public String id;
        public String name;
        /**
         * Full component name of the activity-alias enabled or disabled for this configuration.
         */
        public String aliasName;
        /**
         * 应用图标
         */
        @DrawableRes
        public int appLogo;
        /**
         * 圆形应用图标
         */
        @DrawableRes
        public int appLogoRound;
        /**
         * 启动图片
         */
        @DrawableRes
        public int splashLogo;
        /**
         * 登录界面图片
         */
        @DrawableRes
        public int loginLogo;
        /**
         * 关于界面图片
         */
        @DrawableRes
        public int aboutLogo;
        /**
         * 分享图标
         */
        @DrawableRes
        public int shareLogo;
        /**
         * 我的任务按钮图标
         */
        @DrawableRes
        public int taskLogo;
        /**
         * 是否显示联系客服
         */
        public boolean showContact;

        public String getAliasName() {
            return aliasName;
        }

        public int getAppLogo() {
            return appLogo;
        }

        public int getAppLogoRound() {
            return appLogoRound;
        }

        public String getId() {
            return id;
        }

        public int getLoginLogo() {
            return loginLogo;
        }

        public int getShareLogo() {
            return shareLogo;
        }

        public int getSplashLogo() {
            return splashLogo;
        }

        public boolean isShowContact() {
            return showContact;
        }

        public void setAboutLogo(@DrawableRes int aboutLogo) {
            this.aboutLogo = aboutLogo;
        }

        public void setAliasName(String aliasName) {
            this.aliasName = aliasName;
        }

        public void setAppLogo(int appLogo) {
            this.appLogo = appLogo;
        }

        public void setAppLogoRound(int appLogoRound) {
            this.appLogoRound = appLogoRound;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLoginLogo(@DrawableRes int loginLogo) {
            this.loginLogo = loginLogo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setShareLogo(int shareLogo) {
            this.shareLogo = shareLogo;
        }

        public void setShowContact(boolean showContact) {
            this.showContact = showContact;
        }

        public void setSplashLogo(@DrawableRes int splashLogo) {
            this.splashLogo = splashLogo;
        }

        public void setTaskLogo(int taskLogo) {
            this.taskLogo = taskLogo;
        }

        @Override
        public String toString() {
            return "OEMDetail{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", aliasName='" + aliasName + '\'' +
                    ", appLogo=" + appLogo +
                    ", appLogoRound=" + appLogoRound +
                    ", splashLogo=" + splashLogo +
                    ", loginLogo=" + loginLogo +
                    ", aboutLogo=" + aboutLogo +
                    ", shareLogo=" + shareLogo +
                    ", taskLogo=" + taskLogo +
                    ", showContact=" + showContact +
                    '}';
        }
    }
}
