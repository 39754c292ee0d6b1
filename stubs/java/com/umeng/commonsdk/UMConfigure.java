/*
 * Plain stand-in for the Umeng analytics SDK (an analytics service, not rebuilt here): it only
 * remembers that the app initialised it after the user agreed.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static boolean initialized;

    /**
     * Only sets the flag, ignoring its arguments; Umeng's init starts its SDK.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }
}
