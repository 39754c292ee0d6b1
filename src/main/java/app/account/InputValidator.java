/*
 * Static checks on login form input: non-empty text, a password of 8 to 16 characters inclusive,
 * and a non-empty phone number accepted by RegexUtils.isMobileNumber.
 */
package app.account;

import android.text.TextUtils;

import app.log.util.RegexUtils;

public class InputValidator {

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isValidPasswordLength(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        return password.length() >= 8 && password.length() <= 16;
    }

    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return RegexUtils.isMobileNumber(phone);
    }

}
