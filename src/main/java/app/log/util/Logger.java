/*
 * Writes to the Android log only when the static logLevel is high enough: debug needs at least 2,
 * info 3, warn 4 and error 5. The Long variants split long messages into chunks under a
 * caller-given tag, while the others use one fixed tag; d and e are short forms of debugLong and
 * errorLong.
 */
package app.log.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    /**
     * As an int field it starts at 0, which silences every method until code sets it.
     */
    public static int logLevel;

    public static void debug(String message) {
        if (logLevel >= 2) {
            // The short methods use one fixed tag and do not split the message.
            Log.d("QSY_CUE", message);
        }
    }

    /**
     * 输出长日志debug
     * @param cls
     * @param message
     */
    public static void debugLong(String cls, String message) {
        if (logLevel >= 2) {
            try {
                if (!TextUtils.isEmpty(message)) {
                    // Example: a 7000-character message is logged as pieces of 3000, 3000 and 1000
                    // characters, in order.
                    int max = 3000;
                    while (message.length() > max) {
                        Log.d(cls, message.substring(0, max));
                        message = message.substring(max);
                    }
                    Log.d(cls, message);
                } else {
                    Log.d(cls, message);
                }
            } catch (Exception e) {
                // Exceptions while logging are printed and swallowed rather than passed to the
                // caller.
                e.printStackTrace();
            }
        }
    }

    public static void info(String message) {
        if (logLevel >= 3) {
            Log.i("QSY_CUE", message);
        }
    }

    /**
     * 输出长日志info
     * @param cls
     * @param message
     */
    public static void infoLong(String cls, String message) {
        if (logLevel >= 3) {
            try {
                if (!TextUtils.isEmpty(message)) {
                    // Unlike the other Long methods, the chunk size here is 3000 minus the tag
                    // length, so a 10-character tag gives chunks of 2990.
                    int max = 3000 - cls.length();
                    while (message.length() > max) {
                        Log.i(cls, message.substring(0, max));
                        message = message.substring(max);
                    }
                    Log.i(cls, message);
                } else {
                    Log.i(cls, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void warnWithThrowable(String message, Throwable throwable) {
        // A null message is skipped instead of being handed to Log.w.
        if (logLevel >= 4 && message != null) {
            Log.w("QSY_CUE", message, throwable);
        }
    }

    /**
     * 输出长日志warn
     * @param cls
     * @param message
     */
    public static void warnLong(String cls, String message) {
        if (logLevel >= 4) {
            try {
                if (!TextUtils.isEmpty(message)) {
                    int max = 3000;
                    while (message.length() > max) {
                        Log.w(cls, message.substring(0, max));
                        message = message.substring(max);
                    }
                    Log.w(cls, message);
                } else {
                    Log.w(cls, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void error(String message) {
        if (logLevel >= 5) {
            Log.e("QSY_CUE", message);
        }
    }

    /**
     * 输出长日志error
     * @param cls
     * @param message
     */
    public static void errorLong(String cls, String message) {
        if (logLevel >= 5) {
            try {
                if (!TextUtils.isEmpty(message)) {
                    int max = 3000;
                    while (message.length() > max) {
                        Log.e(cls, message.substring(0, max));
                        message = message.substring(max);
                    }
                    Log.e(cls, message);
                } else {
                    Log.e(cls, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void errorWithThrowable(String message, Throwable throwable) {
        // As with warnings, a null message logs nothing.
        if (logLevel >= 5 && message != null) {
            Log.e("QSY_CUE", message, throwable);
        }
    }

    /**
     * Tagged shorthand that routes through debugLong, so long messages are chunked.
     */
    public static void d(String cls, String message) {
        debugLong(cls, message);
    }

    /**
     * Shorthand for errorLong, with the same chunking and level 5 threshold.
     */
    public static void e(String cls, String message) {
        errorLong(cls, message);
    }
}
