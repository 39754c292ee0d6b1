/*
 * Does decimal arithmetic with BigDecimal so sums, differences, products and quotients avoid
 * binary rounding, and formats doubles as text. Each double method turns its inputs into strings
 * with Double.toString and passes them to the matching String method, which does the work. Empty
 * or null strings and failed divisions give the sentinel BigDecimal -1, so a genuine result of -1
 * looks the same to callers.
 */
package app.log.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalUtils {

    /**
     * 相加的double值
     */
    public static BigDecimal addDouble(double num1, double num2) {
        // Double.toString gives the shortest decimal form, so 0.1 and 0.2 enter as exactly 0.1 and
        // 0.2 and the sum is 0.3, not 0.30000000000000004.
        return addString(Double.toString(num1), Double.toString(num2));
    }

    /**
     * 相加的String值，参数为空时返回值为-1的BigDecimal对象
     */
    public static BigDecimal addString(String num1, String num2) {
        if (TextUtils.isEmpty(num1) || TextUtils.isEmpty(num2)) {
            return new BigDecimal(-1);
        }
        // Non-numeric text makes the BigDecimal constructor throw NumberFormatException, which
        // add, subtract and multiply do not catch.
        BigDecimal value1 = new BigDecimal(num1);
        BigDecimal value2 = new BigDecimal(num2);
        return value1.add(value2);
    }

    /**
     * 相减的double值
     */
    public static BigDecimal subtractDouble(double num1, double num2) {
        return subtractString(Double.toString(num1), Double.toString(num2));
    }

    /**
     * 相减的String值，参数为空时返回值为-1的BigDecimal对象
     */
    public static BigDecimal subtractString(String num1, String num2) {
        if (TextUtils.isEmpty(num1) || TextUtils.isEmpty(num2)) {
            return new BigDecimal(-1);
        }
        BigDecimal value1 = new BigDecimal(num1);
        BigDecimal value2 = new BigDecimal(num2);
        return value1.subtract(value2);
    }

    /**
     * 相乘的double值
     */
    public static BigDecimal multiplyDouble(double num1, double num2) {
        return multiplyString(Double.toString(num1), Double.toString(num2));
    }

    /**
     * 相乘的String值，参数为空时返回值为-1的BigDecimal对象
     */
    public static BigDecimal multiplyString(String num1, String num2) {
        if (TextUtils.isEmpty(num1) || TextUtils.isEmpty(num2)) {
            return new BigDecimal(-1);
        }
        BigDecimal value1 = new BigDecimal(num1);
        BigDecimal value2 = new BigDecimal(num2);
        return value1.multiply(value2);
    }

    /**
     * 相除的double值
     * 除数小于等于零时或者出错都会返回值为-1的BigDecimal对象
     *
     * @param num1         被除数
     * @param num2         除数
     * @param digits       精度  如果传负数，表示不设置精度
     * @param roundingMode 舍入模式
     */
    public static BigDecimal divideDouble(double num1, double num2, int digits, int roundingMode) {
        // Zero and negative divisors are both turned away here, before the string version runs.
        if (num2 <= 0) {
            return new BigDecimal(-1);
        }
        return divideString(Double.toString(num1), Double.toString(num2), digits, roundingMode);
    }

    /**
     * 相除的String值
     * 出错时返回值为-1的BigDecimal对象
     *
     * @param num1         被除数
     * @param num2         除数
     * @param digits       精度  如果传负数，表示不设置精度
     * @param roundingMode 舍入模式
     */
    public static BigDecimal divideString(String num1, String num2, int digits, int roundingMode) {
        try {
            if (TextUtils.isEmpty(num1) || TextUtils.isEmpty(num2)) {
                return new BigDecimal(-1);
            }
            BigDecimal value1 = new BigDecimal(num1);
            BigDecimal value2 = new BigDecimal(num2);
            if (digits < 0) {
                // Without a scale, divide throws ArithmeticException for a non-terminating
                // quotient such as 1/3 or for a zero divisor; the catch below turns that into -1.
                return value1.divide(value2);
            }
            // Example: 10 divided by 3 with digits 2 and half-up rounding gives 3.33.
            return value1.divide(value2, digits, roundingMode);
        } catch (Exception e) {
            e.printStackTrace();
            return new BigDecimal(-1);
        }
    }

    /**
     * 格式化double类型，最多保留两位小数，返回字符串
     */
    public static String formatDouble(double value) {
        // With #.##, 3.14159 becomes "3.14" and 2.0 becomes "2", since trailing zeros are dropped.
        return formatDoubleWithPattern(value, "#.##");
    }

    /**
     * 按指定格式格式化double类型，返回字符串，出错时返回空字符串
     */
    public static String formatDoubleWithPattern(double value, String pattern) {
        try {
            // An invalid pattern makes DecimalFormat throw, which yields the empty string.
            DecimalFormat df = new DecimalFormat(pattern);
            return df.format(value);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
