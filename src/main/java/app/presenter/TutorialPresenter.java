/*
 * Plays a bundled tutorial video from app-private storage, first copying it out of the assets on a
 * background thread when the stored copy is missing or has the wrong length. prepareVideo chooses
 * between playing directly and copying. The copy posts its outcome back to the main thread, where
 * success plays the video and failure closes the page. readAutoSkipExtra has to run before
 * playback ends, because onVideoCompleted reads autoSkip to close the page a second after
 * completion.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import app.api.core.WeakHolder;
import app.log.util.Logger;
import app.media.util.AppContext;
import app.ui.contract.RetryView;
import app.concurrent.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TutorialPresenter extends WeakHolder<RetryView> {
    public static final String TAG = "p1";
    public boolean autoSkip;

    private static final String VIDEO_NAME = "tutorial.mp4";

    private void onVideoCopied(String videoPath) {
        if (this.isAlive()) {
            this.getView().dismissLoading();
            this.playVideo(videoPath, true);
        }
    }

    private void onAutoSkip() {
        if (this.isAlive()) {
            this.getView().finishPage();
        }
    }

    private void onVideoCopyFailed() {
        if (this.isAlive()) {
            this.getView().dismissLoading();
            this.getView().finishPage();
        }
    }

    /**
     * Shows loading, then runs the asset copy on TaskExecutor so the file I/O does not block the
     * caller.
     */
    public final void copyVideoAsync(@NonNull Context context,
                                     @NonNull String videoPath) {
        if (this.isAlive()) {
            this.getView().showLoading();
        }
        TaskExecutor.getInstance().execute(() -> copyAssetToFile(context, videoPath));
    }

    private void copyAssetToFile(Context context, String videoPath) {
        AssetManager assets = context.getAssets();

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {

            inputStream = assets.open(VIDEO_NAME);
            outputStream = new FileOutputStream(videoPath);
            // Copies in 1024-byte chunks, writing only the bytes actually read each time.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            // Posted only after a full copy and flush; on any exception the failure callback is
            // posted instead, so the loading indicator is dismissed.
            AppContext.getMainHandler().post(() -> onVideoCopied(videoPath));
        } catch (Exception e) {
            e.printStackTrace();
            AppContext.getMainHandler().post(() -> onVideoCopyFailed());
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void readAutoSkipExtra(Intent intent) {
        autoSkip = intent.getBooleanExtra("auto_skip", false);
    }

    public void prepareVideo(Context context) {
        boolean exists;
        // The target lives in the app's internal files directory, which is where copyAssetToFile
        // writes it.
        String videoPath = context.getFilesDir().getAbsolutePath() + File.separator + VIDEO_NAME;

        Logger.debugLong(TAG, "视频文件路径 = " + videoPath);

        File file = new File(videoPath);
        if (file.exists()) {
            // expected size of a completely copied video
            long fileSize = 9482259L;

            long videoFileSize = file.length();
            Logger.debugLong(TAG, "视频文件大小 = " + videoFileSize);

            // Any other length, such as one left by a copy cut short, deletes the file so that it
            // is copied again from the assets.
            exists = videoFileSize == fileSize;
            if (!exists) {
                file.delete();
            }
        } else {
            exists = false;
        }

        if (exists) {
            playVideo(videoPath, true);
        } else {
            copyVideoAsync(context, videoPath);
        }
    }

    public void onVideoCompleted(MediaPlayer mediaPlayer) {
        // Only schedules the close when autoSkip was read from the intent; the page then finishes
        // a second later if the view is still attached.
        if (autoSkip) {
            AppContext.getMainHandler().postDelayed(() -> onAutoSkip(), 1000);
        }
    }

    public final void playVideo(String videoPath, boolean autoStart) {
        if (this.isAlive()) {
            this.getView().showVideo(videoPath);
            // Both callers here pass true, so playback starts as soon as the video is set.
            if (autoStart) {
                this.getView().startPlayback();
            }
        }
    }
}
