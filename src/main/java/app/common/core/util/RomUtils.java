package app.common.core.util;

import android.os.Build;

/**
 * What the device's ROM is.
 */
public class RomUtils {

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER) || "oppo".equalsIgnoreCase(Build.BRAND);
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }
}
