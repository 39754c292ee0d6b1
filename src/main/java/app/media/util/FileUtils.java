/*
 * File helpers that swap a newly written file into another file's place and compute a file's MD5
 * digest as lowercase hex.
 */
package app.media.util;

import android.text.TextUtils;

import app.log.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Description: 文件存储工具类
 */
public class FileUtils {

    /**
     * 新旧文件替换,原理：先删除目标文件，再把新文件重命名为目标文件
     *
     * @param newFilePath 新文件地址
     * @param targetPath 需要被替换的文件地址
     */
    public static void replaceFile(String newFilePath, String targetPath) {
        // The target is deleted before the rename, so nothing is left at targetPath if the rename
        // then fails.
        if (TextUtils.isEmpty(newFilePath) || TextUtils.isEmpty(targetPath)) {
            return;
        }
        File file = new File(targetPath);
        if (file.exists()) {
            file.delete();
        }

        File file1 = new File(newFilePath);
        if (file1.exists()) {
            try {
                // renameTo reports failure by returning false, and that result is ignored here.
                // The catch only handles thrown exceptions such as a SecurityException.
                file1.renameTo(new File(targetPath));
            } catch (Exception e) {
                Logger.errorWithThrowable("删除本地文件失败", e);
            }
        }
    }

    /**
     * 文件的MD5（32位小写），读取失败时返回空串
     */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop. Each chunk of up to 8192
            // bytes is fed to the digest.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32
                // characters. %02x keeps a leading zero, so 0x0a yields 0a.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.errorWithThrowable("读取文件MD5失败", e);
            return "";
        }
    }
}
