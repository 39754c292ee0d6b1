/*
 * Derives a device identifier from the Android ID, a '#'-joined string of Build fields, and the
 * build serial, falling back to the Android ID when the serial is empty. The three strings' hash
 * codes are packed into a UUID whose string form is returned; if that throws, a second UUID built
 * from the Build string alone is used, and only if both fail is the result empty.
 */
package app.log.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * device信息获取工具类
 */
public class DeviceUtils {

    public static final String TAG = "f";

    /**
     * 获取设备id
     * 由androidId、设备硬件属性和序列号生成
     *
     * @param context 上下文
     * @return 设备ID，出错时为空字符串
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        // A null here makes androidId.hashCode() throw below, so the fallback UUID is used.
        @SuppressLint("HardwareIds")
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String device = "";
        if (TextUtils.isEmpty(device)) {
            // Every field is followed by '#', so the joined string always ends in '#'.
            device = device + Build.BOARD + "#"; //主板
            device = device + Build.BRAND + "#"; //andoidOS的品牌
            device = device + Build.DEVICE + "#"; //android设备
            device = device + Build.DISPLAY + "#"; //构建显示ID
            device = device + Build.HOST + "#"; //编译主机
            device = device + Build.ID + "#"; //版本ID
            device = device + Build.MANUFACTURER + "#"; //硬件制造商
            device = device + Build.MODEL + "#"; //型号
            device = device + Build.PRODUCT + "#"; //产品名
            device = device + Build.TAGS + "#"; //描述Build的标签
            device = device + Build.TYPE + "#"; //BuilderType
            device = device + Build.USER + "#"; //编译用户名
        }
        String serial = "";
        if (TextUtils.isEmpty(serial)) {
            serial = Build.SERIAL;
            if (TextUtils.isEmpty(serial)) {
                //序列号为空时使用androidId
                serial = androidId;
            }
        }
        Logger.debugLong(TAG,
                "androidId = " + androidId +
                        "\ndevice = " + device +
                        "\nserial = " + serial);
        UUID uuid;
        try {
            // The Android ID hash fills the high 64 bits; the low 64 bits take the Build-string
            // hash shifted into the upper half, ORed with the serial hash.
            uuid = new UUID(androidId.hashCode(), ((long) device.hashCode() << 32) | serial.hashCode());
        } catch (Exception e1) {
            try {
                uuid = new UUID(device.hashCode(), ((long) device.hashCode() << 32) | device.hashCode());
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return uuid.toString();
    }

}
