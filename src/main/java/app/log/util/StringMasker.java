/*
 * Replaces characters 3 to 6 with four asterisks and keeps the rest; empty strings or those under
 * 10 characters give the empty string.
 */
package app.log.util;

import android.text.TextUtils;

public class StringMasker {

    //打马赛克
    public static String maskMiddle(String source) {
        if(!TextUtils.isEmpty(source) && source.length() >= 10) {
            return source.substring(0, 3) + "****" + source.substring(7);
        }
        return "";
    }

}
