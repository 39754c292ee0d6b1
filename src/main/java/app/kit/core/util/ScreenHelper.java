package app.kit.core.util;

import android.app.Activity;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Keeps the attached screen awake until it is detached.
 */
public class ScreenHelper {

    public static ScreenHelper instance;
    public WeakReference<Activity> attached;

    public static ScreenHelper getInstance() {
        if (instance == null) {
            instance = new ScreenHelper();
        }
        return instance;
    }

    public void attach(Activity activity) {
        attached = new WeakReference<>(activity);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void detach() {
        Activity activity = attached == null ? null : attached.get();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        attached = null;
    }
}
