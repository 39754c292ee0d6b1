/*
 * Answers package-manager questions for the app: whether an archive parses as a package, whether a
 * package name is installed, a named meta-data string, and the app's own version code and name.
 * Each method asks PackageManager directly, and most turn the failures they catch into defaults:
 * false, null, 0 or the empty string.
 */
package app.log.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

public class PackageUtils {

    public static final String TAG = "b";

    /**
     * 检查apk文件是否可安装
     *
     * @param context 上下文
     * @param path    apk文件路径
     * @return <code>true</code>：可安装<br/><code>false</code>：无法安装
     */
    public static boolean isValidApkFile(Context context, String path) {
        try {
            // getPackageArchiveInfo returns null when the file at path cannot be parsed as a
            // package, so a non-null result is taken as installable.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            return info != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断app是否安装
     *
     * @param context 上下文
     * @param packageName 检测的包名
     * @return <code>true</code>：安装<br/><code>false</code>：未安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        // A name of only whitespace is rejected too, before the installed list is fetched.
        if (TextUtils.isEmpty(packageName.trim())) return false;
        try {
            // Every installed package is scanned in order and compared by exact, case-sensitive
            // name.
            List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(0);
            if (packageList != null) {
                for (int i = 0; i < packageList.size(); i++) {
                    String packName = packageList.get(i).packageName;
                    if (packageName.equals(packName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取元数据内容
     *
     * @param context  上下文
     * @param metaName 元数据名称
     * @return 内容
     */
    public static String getMetaData(Context context, String metaName) {
        if (context == null || TextUtils.isEmpty(metaName)) return null;
        String value = null;
        // Only NameNotFoundException is caught here; other runtime exceptions reach the caller.
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) return null;
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai == null) return null;
            Bundle bundle = ai.metaData;
            if (bundle == null) return null;
            // Bundle.getString gives null when the key is absent or holds a non-String value, such
            // as a numeric meta-data entry stored as an Integer.
            value = bundle.getString(metaName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取应用程序版本号
     *
     * @param context 上下文
     * @return versionCode
     */
    public static int getVersionCode(Context context) {
        // 0 is returned if the lookup fails for any reason.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context .getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取应用程序版本名称
     *
     * @param context 上下文
     * @return versionName
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pm = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pm.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught; it is logged under TAG and the empty string is
            // returned.
            Logger.errorLong(TAG, e.toString());
        }
        return versionName;
    }

}
