/*
 * Small text checks: the first regex match, whether a char is in CJK or punctuation Unicode
 * blocks, and whether a string has the 11-character shape of a mobile number.
 */
package app.log.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * 查找指定匹配内容的首个内容
     *
     * @param content 被查找的内容
     * @param pattern 查找的正则表达式
     * @return 匹配的首个内容，无则为空字符串
     */
    public static String findFirstMatch(String content, String pattern) {
        String result = "";
        // Null or empty content returns before compiling, so an invalid pattern only throws
        // PatternSyntaxException for non-empty content.
        if (content == null || "".equals(content)) return result;
        Pattern pat = Pattern.compile(pattern);
        Matcher match = pat.matcher(content);
        while (match.find()) {
            result = match.group();
            // The loop exits after the first find; e.g. content a12b34 with pattern \d+ yields 12.
            break;
        }
        return result;
    }

    /**
     * 检验是否是中文字符或中文标点
     *
     * @param c char类型值
     * @return <code>true</code>：中文<br/><code>false</code>：非中文
     */
    public static boolean isChineseChar(char c) {
        Character.UnicodeBlock i = Character.UnicodeBlock.of(c);
        // General punctuation and halfwidth/fullwidth forms count as well, so a fullwidth comma or
        // an em dash returns true.
        return i == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || i == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || i == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || i == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || i == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || i == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * 检验是否为手机号
     *
     * @param mobiles 电话号码
     * @return 验证成功为true，反之为false
     */
    public static boolean isMobileNumber(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        Pattern p = Pattern.compile("[1]{1}[3,4,5,8,6,7,9]{1}[0-9]{9}");
        Matcher m = p.matcher(mobiles);
        // matches() must cover the whole string, so extra characters around an otherwise valid
        // number make it fail.
        return m.matches();
    }

}
