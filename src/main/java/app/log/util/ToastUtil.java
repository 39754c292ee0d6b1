package app.log.util;

import android.widget.Toast;

import androidx.annotation.StringRes;

import app.media.util.AppContext;

/**
 * Short toasts from code that holds no Context, posted to the main thread.
 */
public class ToastUtil {

    public static void show(String message) {
        AppContext.getMainHandler().post(() ->
                Toast.makeText(AppContext.getAppContext(), message, Toast.LENGTH_SHORT).show());
    }

    public static void show(@StringRes int id) {
        show(AppContext.getString(id));
    }
}
