/*
 * Static shortcuts to application-wide Android objects, each reached through the CustomApplication
 * singleton: the package name, Resources, string and colour lookups, and a main-thread Handler.
 */
package app.media.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.beltatra.tici.module.base.CustomApplication;

public class AppContext {
    /**
     * 获取 ApplicationContext
     */
    public static Context getAppContext() {
        return CustomApplication.getInstance();
    }
    /**
     * 获取包名
     */
    public static String getPackageName() {
        return getAppContext().getPackageName();
    }
    /**
     * 获取 Resources
     */
    public static Resources getResources() {
        return getAppContext().getResources();
    }

    /**
     * 获取string内容
     */
    public static String getString(int stringId) {
        return getResources().getString(stringId);
    }

    /**
     * 获取color
     */
    public static int getColor(int colorId) {
        return getResources().getColor(colorId);
    }

    /**
     * 获取主线程中的Handler，当获取不到时，重新创建一个
     */
    public static Handler getMainHandler(){
        Handler mHandler = CustomApplication.getInstance().getMainHandler();
        // If the application holds no Handler, a new one on the main Looper is made for this call
        // only and is not stored, so each such call builds its own.
        if (null == mHandler) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }
}
