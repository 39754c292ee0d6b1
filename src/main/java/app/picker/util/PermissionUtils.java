/*
 * Static helpers for permission handling. They convert varargs to a list, pick out by name the
 * permissions that need special handling, and compare the device API level against Android 6, 8
 * and 11.
 */
package app.picker.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 获取权限的工具类
 */
public class PermissionUtils {
    /**
     * 把数组转换成List
     */
    public static <T> ArrayList<T> asArrayList(T... values) {
        if (values == null || values.length == 0) {
            // Returns null rather than an empty list for null or empty input, so callers must
            // null-check.
            return null;
        }
        ArrayList<T> list = new ArrayList<>(values.length);
        for (T value : values) {
            list.add(value);
        }
        return list;
    }

    /**
     * 是否有特殊权限
     */
    public static boolean hasSpecialPermission(List<String> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            // A null or empty list counts as having no special permission.
            return false;
        }

        for (String permission : permissions) {
            // Stops at the first match, so the order of the list does not change the result.
            if (isSpecialPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是特殊权限
     */
    public static boolean isSpecialPermission(String permission) {
        // Exact string match against five fixed names; a null argument returns false.
        return "android.permission.MANAGE_EXTERNAL_STORAGE".equals(permission) || "android.permission.REQUEST_INSTALL_PACKAGES".equals(permission) || "android.permission.SYSTEM_ALERT_WINDOW".equals(permission) || "android.permission.NOTIFICATION_SERVICE".equals(permission) || "android.permission.WRITE_SETTINGS".equals(permission);
    }

    /**
     * 是否是Android 6.0或以上设备
     */
    public static boolean isAtLeastAndroid6() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M; // API 23
    }

    /**
     * 是否是Android 8.0或以上设备
     */
    public static boolean isAtLeastAndroid8() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O; // API 26
    }

    /**
     * 是否是Android 11.0或以上设备
     */
    public static boolean isAtLeastAndroid11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R; // API 30
    }
}
