/*
 * Hashes a string with MD5 into lowercase hex, using the platform default charset when none is
 * named.
 */
package app.log.util;

import java.security.MessageDigest;

public class Md5Utils {
    // 将字符串MD5加密
    public static String md5(String str) {
        return md5WithCharset(str, "");
    }

    public static String md5WithCharset(String str, String charset) {
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            if (charset == null || "".equals(charset)) {
                md.update(str.getBytes());
            } else {
                md.update(str.getBytes(charset));
            }
            byte[] bs = md.digest();
            for (int i = 0; i < bs.length; i++) {
                int n = bs[i];
                // Bytes are signed, so 256 is added to negatives: -1 becomes 255 and prints as ff.
                if (n < 0) {
                    n = 256 + n;
                }
                String str1 = Integer.toHexString(n);
                // Single digits get a leading zero, e.g. 10 gives 0a, so success always yields 32
                // characters.
                if (str1.length() == 1) {
                    buf.append("0");
                    buf.append(Integer.toHexString(n & 255));
                } else {
                    buf.append(Integer.toHexString(n & 255));
                }
            }
        } catch (Exception ex) {
            // An unknown charset or a null string fails before any digit is written, giving an
            // empty result.
            ex.printStackTrace();
        }
        return buf.toString().toLowerCase();
    }
}
