/*
 * Wraps the system WindowManager for adding, updating and removing views, turning any exception
 * into a printed stack trace and a false result. getInstance lazily creates one shared instance.
 * The context from that first call is kept for all later calls, even when a different one is
 * passed.
 */
package app.window;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class WindowHelper {

    public Context context;

    public WindowManager windowManager;

    public static WindowHelper instance;

    public WindowHelper(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static WindowHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WindowHelper(context);
        }
        return instance;
    }

    public boolean addView(View view, WindowManager.LayoutParams params) {
        // Failures from the window manager are caught here rather than thrown, so callers must
        // check the returned boolean to know whether the view was attached.
        try {
            windowManager.addView(view, params);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean removeView(View view) {
        try {
            windowManager.removeView(view);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean updateView(View view, WindowManager.LayoutParams params) {
        try {
            windowManager.updateViewLayout(view, params);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
