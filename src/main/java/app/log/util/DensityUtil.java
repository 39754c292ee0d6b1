package app.log.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    /**
     * Kept for callers that set up the metrics first; the metrics are read on each call.
     */
    public static void init(Context context) {
        getDisplayMetrics(context);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * getDisplayMetrics(context).scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    /**
     * Two hex digits of a byte value, e.g. 15 gives "0f".
     */
    public static String toHexString(int value) {
        return String.format("%02x", value & 0xFF);
    }

    /**
     * An opacity in percent as the two hex digits of an ARGB alpha, e.g. 60 gives "99".
     */
    public static String alphaToHex(int percent) {
        return toHexString(Math.round(percent * 255 / 100f));
    }
}
