/*
 * Writes plain text to the system clipboard, optionally showing a toast, and reads back the text
 * of the primary clip's first item, returning an empty string whenever there is no usable text.
 */
package app.log.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

//剪贴板工具类

public class ClipboardUtils {

    /**
     * 复制内容到剪贴板
     * @param context
     * @param data
     * @param tip   复制成功提示文字
     */
    public static void copyToClipboard(Context context, String data, String tip) {
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("data", data);
        clipboard.setPrimaryClip(clipData);
        // A null or empty tip skips the toast, so callers can copy silently.
        if (!TextUtils.isEmpty(tip)) {
            ToastUtil.show(tip);
        }
    }

    /**
     * 获取剪贴板内的内容
     * @param context
     * @return
     */
    public static String getClipboardText(Context context) {
        String clipboardText = "";
        // 获取剪贴板管理器
        ClipboardManager mClipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // With no primary clip the method returns the empty string before reading anything.
        if (!mClipboard.hasPrimaryClip()) {
            return clipboardText;
        }
        ClipData clipBoardData = mClipboard.getPrimaryClip();
        if (null != clipBoardData) {
            // Only item 0 is read; any further items in the clip are ignored.
            ClipData.Item item = clipBoardData.getItemAt(0);
            if (null != item) {
                CharSequence temp = item.getText();
                // Null or empty text leaves the result as the empty string.
                if (!TextUtils.isEmpty(temp)) {
                    clipboardText = temp.toString();
                    Logger.debug("剪贴板内容 = " + clipboardText);
                }
            }
        }
        Logger.debug("剪贴板内容 2 = " + clipboardText);
        return clipboardText;
    }

}
