/*
 * Keeps one process-wide list of activities that callers add and remove by hand; finishAll asks
 * every listed activity not already finishing to finish, and exitApp does that and then kills the
 * current process.
 */
package app.log.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    //储存activity
    public static List<Activity> activities = new ArrayList<>();

    //添加Activity
    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    //移除ACTIVITY
    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    //结束所有Activity
    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    //退出应用程序
    public static void exitApp() {
        finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
