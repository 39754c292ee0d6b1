/*
 * Static helpers for the APK update. They find the apk folder under the app's external files
 * directory, take a file name from the download URL, check whether a valid APK is already saved,
 * start an ApkDownloadThread, and open the system installer on a file. isApkDownloaded and
 * ApkDownloadThread use the same directory and name rules, so the file the thread saves is the one
 * found later.
 */
package app.update.apk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.log.util.DateUtils;
import app.log.util.PackageUtils;

import java.io.File;

public class ApkUtils {

    /**
     * 是否已经下载 APK
     */
    public static boolean isApkDownloaded(Context context, String url){
        String apkDirPath;
        File dirFile ;
        String status = Environment.getExternalStorageState();
        if(status.equals(Environment.MEDIA_MOUNTED)){
            apkDirPath = getApkDirectory(context);
            dirFile = new File(apkDirPath);
            if(dirFile.exists()){
                String fName =  resolveFileName(url);
                File apkFile = new File(dirFile.getPath()+"/"+fName);
                if(apkFile.exists() && apkFile.isFile() && PackageUtils.isValidApkFile(context,apkFile.getPath())){
                    return true;
                }
            }
        }
        return false;
    }

    public static void downloadApk(Context context, String url, DownloadManager.DownloadListener downloadListener) {
        String apkDirPath = getApkDirectory(context);
        ApkDownloadThread downloadThread = new ApkDownloadThread(context,url,apkDirPath);
        downloadThread.setListener(downloadListener);
        downloadThread.start();
    }

    public static String resolveFileName(String url){
        // Today's date from DateUtils goes into the name used only when url is empty.
        String defFileName = "QsyCue_"+ DateUtils.getCurrentDate()+".apk";
        if(TextUtils.isEmpty(url)){
            return defFileName;
        }else {
            return url.substring(url.lastIndexOf("/")+1);
        }
    }

    public static String getApkDirectory(Context context){
        // Stays empty when external storage is not mounted.
        String apkDirPath = "";
        String status = Environment.getExternalStorageState();
        if(status.equals(Environment.MEDIA_MOUNTED)){
            apkDirPath = context.getExternalFilesDir(null).getPath()+"/apk";
        }
        return apkDirPath;
    }

    public static void installApk(Context context, File apkFile) {
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // Android 7.0 起通过 FileProvider 提供文件 Uri
            uri = FileProvider.getUriForFile(context,"com.beltatra.tici.install", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

        }else {
            uri = Uri.fromFile(apkFile);
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
