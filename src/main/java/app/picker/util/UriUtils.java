/*
 * Turns a string into a Uri. Content strings are parsed as they are, and any other string is
 * treated as a file path and wrapped with Uri.fromFile.
 */
package app.picker.util;

import android.net.Uri;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;

/**
 *
 * 图片转 Uri工具类
 */
public class UriUtils {

    public static Uri parseUri(String uriString) {
        // Null or empty input returns null without parsing.
        if (TextUtils.isEmpty(uriString)) return null;
        Uri imageUri = null;
        try {
            if (PictureMimeType.isContent(uriString)) {
                imageUri = Uri.parse(uriString);
            } else {
                File file = new File(uriString);
                imageUri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            // Any exception is printed and null is returned.
            e.printStackTrace();
        }
        return imageUri;
    }
}
