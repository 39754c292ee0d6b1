/*
 * Downloads an APK from the "download_path" extra, shows progress in notification 110 and installs
 * it, or installs a valid copy already in the APK directory without downloading. The listener in
 * startDownload updates the builder that showDownloadNotification must create first, then posts
 * message 1 or 2 to handler. The handler installs or reports failure, cancels the notification,
 * clears the downloading flag and stops the service. That flag keeps repeated start commands from
 * starting a second download.
 */
package com.beltatra.tici.update;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import app.account.OemManager;
import app.log.util.Logger;
import app.log.util.PackageUtils;
import app.log.util.ToastUtil;
import app.update.apk.ApkUtils;
import app.update.apk.DownloadManager;

import com.beltatra.tici.R;

import java.io.File;

public class UpdateService extends Service {

    public String downloadPath;
    public static final String TAG = UpdateService.class.getSimpleName();
    /**
     * Written by onComplete before message 1 is posted, so the handler's install reads the
     * finished file.
     */
    public File apkFile;

    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Guards against a second download; set after an accepted start, set false in onCreate and in
     * the handler's two message cases.
     */
    public boolean downloading = false;


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        downloading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops pending success or failure messages so the handler does not install, toast or call
        // stopSelf after the service is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a sticky restart after the process was killed; there is no URL,
        // so the service stops.
        if (intent == null) {
            stopSelf();

            return super.onStartCommand(intent, flags, startId);
        }

        downloadPath = intent.getStringExtra("download_path");
        // Without mounted external storage the method returns before any install or download.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return super.onStartCommand(intent, flags, startId);
        }

        String apkSavePath = ApkUtils.getApkDirectory(this);
        Logger.debugLong(TAG, "apkSavePath = " + apkSavePath);
        File dir = new File(apkSavePath);

        // A file already in the APK directory, named from the URL and passing the validity check,
        // is installed directly and no download starts.
        if (dir.exists()) {
            String fileName = ApkUtils.resolveFileName(downloadPath);
            File apk = new File(dir.getPath() + "/" + fileName);

            if (apk.exists() && apk.isFile() && PackageUtils.isValidApkFile(UpdateService.this, apk.getPath())) {
                Logger.debugLong(TAG, "apk.getAbsolutePath() = " + apk.getAbsolutePath());
                ApkUtils.installApk(UpdateService.this, apk);
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
        }

        // Only the first start command shows the notification and downloads; later ones while
        // downloading leave both alone.
        if (!downloading) {
            showDownloadNotification();
            startDownload();
        }

        downloading = true;

        // START_STICKY lets the system recreate the service if it is killed mid-download; that
        // restart delivers the null intent handled above.
        return START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final void createChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription("This is App Update Service");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    public final void showDownloadNotification() {
        String channelId = "update";
        String channelName = "App Update";

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        }

        OemManager.OemDetail detail = OemManager.getInstance().getCurrentOemDetail();
        // Progress starts at 0 of 100; setOnlyAlertOnce keeps the many progress updates to the
        // same id from sounding again.
        notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getResources().getString(R.string.app_name) + "-版本更新")
                .setSmallIcon(detail.getAppLogoRound())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), detail.getAppLogo()))
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(false)
                .setContentText("下载进度:0%")
                .setProgress(100, 0, false)
                .setOnlyAlertOnce(true);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(110, notificationBuilder.build());
    }

    public final void startDownload() {
        ApkUtils.downloadApk(this, downloadPath, new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                // Progress is a percent against a max of 100, e.g. 42 fills the bar to 42% and
                // shows 下载进度：42%.
                notificationBuilder.setProgress(100, progress, false);
                notificationBuilder.setContentText("下载进度：" + progress + "%");
                notificationManager.notify(110, notificationBuilder.build());
            }

            @Override
            public void onComplete(String path) {
                // A max of 0 removes the progress bar, leaving only the completion text.
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setContentText("下载完成！");
                notificationManager.notify(110, notificationBuilder.build());

                apkFile = new File(path);
                if (apkFile.exists() && apkFile.isFile() && PackageUtils.isValidApkFile(UpdateService.this, apkFile.getPath())) {
                    handler.sendEmptyMessage(1);
                }

            }

            @Override
            public void onError() {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Built with the no-argument constructor while the service is constructed, so it runs on the
     * main looper; what 1 means install, 2 failure, others are ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.show("下载成功！");
                    ApkUtils.installApk(UpdateService.this, apkFile);
                    // Both cases cancel notification 110 and clear downloading before stopSelf, so
                    // a later start command can download again.
                    notificationManager.cancel(110);
                    downloading = false;
                    stopSelf();
                    break;
                case 2:
                    ToastUtil.show("下载失败！");
                    notificationManager.cancel(110);
                    downloading = false;
                    stopSelf();
                    break;
                default:
            }
        }
    };
}
