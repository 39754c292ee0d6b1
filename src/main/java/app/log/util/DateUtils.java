/*
 * Formats the current date as year-month-day through one shared SimpleDateFormat created when the
 * class loads.
 */
package app.log.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {

    public static String defaultformat;

    public static SimpleDateFormat dateFormat;

    static {
        // Calling getDatePattern here fills defaultformat during class initialisation, before any
        // caller reads it.
        String pattern = getDatePattern() + " HH:mm:ss.S";
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        new SimpleDateFormat("HH:mm:ss");
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取当前日期
     *
     * @return 当前日期字符串，出错时为空字符串
     */
    public static String getCurrentDate() {
        try {
            Calendar cal = Calendar.getInstance();
            return dateFormat.format(cal.getTime());
        } catch (Exception e) {
            // Any formatting failure is swallowed and reported as the empty string.
            return "";
        }
    }

    public synchronized static String getDatePattern() {
        defaultformat = "yyyy-MM-dd";
        return defaultformat;
    }
}
