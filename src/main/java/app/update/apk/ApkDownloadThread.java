/*
 * Makes sure an APK for url exists in dirPath, working on its own thread. When external storage is
 * mounted and the directory exists or can be created, it reuses an existing file that PackageUtils
 * accepts as a valid APK and reports onComplete at once. Otherwise it downloads with
 * DownloadManager.downloadFile, which reports progress and completion to the same listener.
 * Failures are printed and reported as onError.
 */
package app.update.apk;

import android.content.Context;
import android.os.Environment;

import app.log.util.PackageUtils;

import java.io.File;

public class ApkDownloadThread extends Thread {

    public String url;

    public File directory;

    public String dirPath;

    public File apkFile;

    public DownloadManager.DownloadListener listener;

    public Context context;

    public ApkDownloadThread(Context context, String url, String dirPath) {
        this.context = context;
        this.url = url;
        this.dirPath = dirPath;
    }

    public void setListener(DownloadManager.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            boolean directoryHasExist = false;
            String status = Environment.getExternalStorageState();
            // If storage is not mounted or the directory cannot be made, the thread ends without
            // calling the listener at all.
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                if (directory == null) {
                    directory = new File(dirPath);
                }
                if (directory.exists() || directory.mkdirs()) {
                    directoryHasExist = true;
                }
                if (directoryHasExist) {
                    String fName = ApkUtils.resolveFileName(url);
                    // The name is the last path segment of url, so two URLs ending in the same
                    // name share one file.
                    apkFile = new File(directory.getPath()+"/"+fName);
                    if(apkFile.exists() && apkFile.isFile() && PackageUtils.isValidApkFile(context,apkFile.getPath())){
                        if(listener != null){
                            listener.onComplete(apkFile.getAbsolutePath());
                        }
                    }else {
                        try {
                            // append is false, so a leftover partial file is deleted and the
                            // download starts from the beginning.
                            DownloadManager.downloadFile(url, apkFile,false, listener);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null){
                listener.onError();
            }
        }
    }

}
