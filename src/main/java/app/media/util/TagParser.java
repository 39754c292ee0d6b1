/*
 * Reads an integer between the first [tag] and the first [/tag] in a string, and falls back to a
 * default otherwise.
 */
package app.media.util;

import android.text.TextUtils;

/**
 * Description: 解析 [tag]数字[/tag] 格式的内容
 */
public class TagParser {
    public static int parseIntTag(String source, String tag, int defaultValue) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(tag)) {
            return defaultValue;
        }
        int value = defaultValue;
        try {
            String startTag = "[" + tag + "]";
            String endTag = "[/" + tag + "]";

            int startIndex = source.indexOf(startTag);
            int endIndex = source.indexOf(endTag);

            if (startIndex != -1 && endIndex != -1) {
                // With tag n, "x[n]42[/n]" gives 42. Surrounding spaces, a non-number, or an end
                // tag before the start tag throw an exception, which is caught, and the default is
                // returned.
                String numberStr = source.substring(startIndex + startTag.length(), endIndex);
                return Integer.parseInt(numberStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
