/*
 * Runs the video recording screen and its prompt board. Camera setup flows from the permission
 * check to startCamera, which creates the single-thread executor and asks for the camera provider
 * asynchronously. bindCamera then attaches preview, still capture and video capture to the
 * activity's lifecycle on the main thread. toggleRecording drives recordState through
 * startRecording and stopRecording, which also start and stop a per-second TimerThread that writes
 * the elapsed time from the shared recordSeconds counter. An orientation listener keeps the video
 * target rotation in step with the device, and the board's rotation, prompt settings and tap count
 * are read from and written to CacheManager.
 */
package app.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.VideoCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.google.common.util.concurrent.ListenableFuture;

import lib.permission.PermissionHelper;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.callback.LogApi;
import app.api.impl.TipsResultApi;
import app.account.UserSession;
import app.cache.CacheManager;
import app.cache.PermissionConfig;
import app.log.util.Logger;
import app.log.util.ToastUtil;
import app.media.util.AppContext;
import app.ui.contract.RecorderView;

import com.beltatra.tici.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 录像页 Presenter：相机绑定、录制计时、闪光灯、前后置切换、横竖屏监听、录制等
 */
public class VideoShootPresenter extends WeakHolder<RecorderView> {
    public static final String TAG = "n0";
    /**
     * Filled in by bindCamera once the provider future completes; null until then.
     */
    public ProcessCameraProvider cameraProvider;
    /**
     * Result of the last successful bind; toggleTorch does nothing while it is null.
     */
    public Camera camera;
    /**
     * Starts on the front camera; switchCamera flips it and rebinds.
     */
    public CameraSelector cameraSelector;
    public Preview preview;
    public ImageCapture imageCapture;
    /**
     * Null until the first bind. startRecording goes back to idle and the orientation listener
     * skips the rotation update while it is null.
     */
    public VideoCapture videoCapture;

    /**
     * Kept locally and changed only by toggleTorch; it is never read back from the camera.
     */
    public boolean torchOn;

    /**
     * At most one instance: startTimer stops any previous one first, and stopTimer sets this to
     * null.
     */
    public TimerThread timerThread;

    /**
     * Created anew by every startCamera; the video save callbacks run on it, so they run off the
     * main thread.
     */
    public ExecutorService executor;

    /**
     * 0 idle, 1 recording, -1 while a start or stop is in progress; toggleRecording rejects taps
     * while it is -1.
     */
    public int recordState;

    public OrientationEventListener orientationListener;
    /**
     * The listener stores degrees (0, 90, 180 or 270) here; ROTATION_0 is 0, so the initial value
     * agrees with that.
     */
    public int rotation = Surface.ROTATION_0;
    /**
     * Set to 3 when the user is sent to app settings, so onActivityResult knows to recheck the
     * camera permission on return.
     */
    public int pendingRequestCode;

    public LogApi repository; // 数据层仓库对象
    /**
     * Incremented by the timer thread; zeroed only by stopTimer(true), so a timer restart after an
     * uncaught exception keeps counting.
     */
    public int recordSeconds; // 录制秒数累计

    public VideoShootPresenter() {
        this.repository = new TipsResultApi();
        rotation = Surface.ROTATION_0;
        cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
        recordState = 0;
        torchOn = false;
        recordSeconds = 0;
    }

    /**
     * Request code 3 marks the camera request; the permission callbacks and the settings round
     * trip below test for the same code.
     */
    public void checkPermissionAndStart(Activity activity) {
        if (PermissionHelper.hasPermissions(activity, PermissionConfig.CAMERA_PERMISSIONS)) {
            startCamera(activity);
        } else {
            PermissionHelper.requestPermissions(activity, 3, PermissionConfig.CAMERA_PERMISSIONS);
        }
    }

    /**
     * Restores the saved board rotation (default 0), redraws the board and leaves it hidden;
     * saveIdiotBoardRotation writes the same key.
     */
    public void applyIdiotBoardRotation() {
        float rotationAngle = CacheManager.getInstance().getFloat("shoot_idiot_board_rotation", 0f);
        if (this.isAlive()) {
            this.getView().setBoardRotation(rotationAngle);
            this.getView().refreshBoard();
            this.getView().setBoardVisible(false);
        }
    }

    /**
     * Only request code 3 builds a message; for any other code dialogTips stays null and no dialog
     * is shown. The format string takes the permission name followed by the app name twice.
     */
    public void showPermissionRationale(int requestCode, List<String> deniedPermissions) {
        String dialogTips = null;
        String dialogTitle = AppContext.getString(R.string.warm_remind);
        String cancelText = AppContext.getString(R.string.cancel);
        String confirmText = AppContext.getString(R.string.to_setting);
        String appName = AppContext.getString(com.beltatra.tici.R.string.app_name);

        if (requestCode == 3) {
            String tipsFormat = AppContext.getString(R.string.must_camera_shoot_permission_tips);
            String permissionStr = AppContext.getString(R.string.permission_camera_shoot);
            dialogTips = MessageFormat.format(tipsFormat, permissionStr, appName, appName);
        }

        if (!TextUtils.isEmpty(dialogTips)) {
            if (this.isAlive()) {
                this.getView().showPermissionDialog(dialogTitle, dialogTips, cancelText, confirmText, requestCode);
            }
        }
    }

    /**
     * Each call builds a fresh executor and fetches the provider again, and switchCamera relies on
     * this to rebind with the new selector. bindCamera is queued on the main executor because
     * CameraX binding must happen on the main thread.
     */
    @SuppressLint("RestrictedApi")
    public void startCamera(Activity activity) {
        Logger.debugLong(TAG, "================-1==================");
        executor = Executors.newSingleThreadExecutor();
        Logger.debugLong(TAG, "================-==================");

        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(activity);
        Logger.debugLong(TAG, "================0==================");

        future.addListener(() -> bindCamera(future, activity), ContextCompat.getMainExecutor(activity));
    }

    /**
     * Installed as the timer thread's uncaught-exception handler: the failed thread is replaced
     * without resetting recordSeconds, so the displayed time carries on.
     */
    private void restartTimer(Thread t, Throwable e) {
        stopTimer(false);
        startTimer();
    }

    /**
     * A Thread can be started only once. stopTimer always leaves timerThread null, so each start
     * creates a new instance, and the null check only guards that.
     */
    public final void startTimer() {
        stopTimer(false);
        if (timerThread == null) {
            timerThread = new TimerThread();
        }
        timerThread.setUncaughtExceptionHandler((t, e) -> {
            restartTimer(t, e);
        });
        timerThread.start();
    }

    /**
     * The interrupt wakes the thread out of its sleep and the stopped flag ends its loop. isReset
     * true zeroes the counter (stopRecording); false keeps it (startTimer, restartTimer).
     */
    public final void stopTimer(boolean isReset) {
        if (isReset) {
            recordSeconds = 0;
        }
        if (timerThread != null) {
            timerThread.interrupt();
            timerThread.quit();
            timerThread = null;
        }
    }

    /**
     * Inner, not static, so it reads and writes the presenter's recordSeconds and reaches its
     * view.
     */
    public class TimerThread extends Thread {
        public boolean stopped = false;

        public void quit() {
            stopped = true;
        }

        /**
         * Hours are shown only when non-zero, and every part below 10 is zero-padded. 59 s gives
         * 00:59; 3725 s gives 01:02:05 (3725/3600 = 1, 3725/60 % 60 = 2, 3725 % 60 = 5); 36000 s
         * gives 10:00:00.
         */
        public final String formatElapsed() {
            int hour = recordSeconds / 3600;
            int minute = recordSeconds / 60 % 60;

            int second = recordSeconds % 60;
            String strHour = "";
            if (hour > 0) {
                if (hour >= 10) {
                    strHour = hour + ":";
                } else {
                    strHour = "0" + hour + ":";
                }
            }

            String timeStr = strHour + (minute >= 10 ? (minute + ":") : ("0" + minute + ":"));
            timeStr = timeStr + (second >= 10 ? (second + "") : ("0" + second + ""));
            return timeStr;
        }

        @Override
        public void run() {
            // The counter moves after each one-second sleep, so the first update shows 00:01. An
            // interrupt during sleep skips that increment and restores the interrupt flag, which
            // ends the loop at the next check. Other exceptions are printed and counting goes on.
            while (!stopped && !Thread.currentThread().isInterrupted()) {
                try {
                    Logger.debugLong(TAG, "TimeWaitThread-Run : " + System.currentTimeMillis());
                    Thread.sleep(1000L);
                    recordSeconds++;
                    String timerText = formatElapsed();
                    if (VideoShootPresenter.this.isAlive()) {
                        VideoShootPresenter.this.getView().setTimerText(timerText);
                    }
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a 16:9 preview, a default image capture and a 16:9 video capture at 30 fps, then
     * binds them to the activity as a LifecycleOwner. If the view is gone nothing is bound. Any
     * other failure is only printed, and camera keeps its earlier value.
     */
    private void bindCamera(ListenableFuture<ProcessCameraProvider> providerFuture, Activity activity) {
        try {
            Logger.debugLong(TAG, "================1==================");
            cameraProvider = providerFuture.get();
            Logger.debugLong(TAG, "================2==================");

            preview = new Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build();
            Logger.debugLong(TAG, "================3==================");

            imageCapture = new ImageCapture.Builder().build();
            Logger.debugLong(TAG, "================4==================");

            videoCapture = new VideoCapture.Builder()
                    .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                    .setVideoFrameRate(30)
                    .build();

            Logger.debugLong(TAG, "================5==================");
            // Everything bound before is released first, so a rebind after switchCamera replaces
            // the old use cases instead of adding to them.
            cameraProvider.unbindAll();
            Logger.debugLong(TAG, "================6==================");

            if (this.isAlive()) {
                preview.setSurfaceProvider(this.getView().getPreviewView().getSurfaceProvider());
                Logger.debugLong(TAG, "================7==================");
                try {
                    camera = cameraProvider.bindToLifecycle((LifecycleOwner) activity, cameraSelector, preview, imageCapture, videoCapture);
                } catch (Exception e) {
                    // If all three use cases cannot be bound together, binding is retried with
                    // only preview and video capture, dropping still capture.
                    e.printStackTrace();
                    cameraProvider.unbindAll();
                    camera = cameraProvider.bindToLifecycle((LifecycleOwner) activity, cameraSelector, preview, videoCapture);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Going to the front camera turns the torch off first; the back camera is still bound at that
     * moment, so toggleTorch reaches it. The flip button is hidden on the front camera and shown
     * on the back one.
     */
    public void switchCamera(Activity activity) {
        if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
            if (torchOn) {
                toggleTorch();
            }
            if (isAlive()) {
                this.getView().setFlipButtonVisibility(android.view.View.GONE);
            }
        } else {
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
            if (isAlive()) {
                this.getView().setFlipButtonVisibility(android.view.View.VISIBLE);
            }
        }
        startCamera(activity);
    }

    public void initOrientationListener(Context context) {
        orientationListener = new OrientationEventListener(context) {
            @Override
            @SuppressLint("RestrictedApi")
            public void onOrientationChanged(int orientation) {
                int surfaceRotation;
                // Orientation is unknown when the device lies flat, for example. rotation resets
                // to 0, but the video target rotation keeps its last value.
                if (orientation == ORIENTATION_UNKNOWN) {
                    rotation = Surface.ROTATION_0;
                    return;
                }
                // Degrees fall into 90-degree sectors centred on each axis: 315–45 gives 0, 46–135
                // gives 90, 136–224 gives 180, and 225–314 gives 270. The side sectors map to the
                // opposite Surface constant; for example, 100 degrees stores rotation 90 but sets
                // ROTATION_270.
                if (orientation >= 315 || orientation <= 45) {
                    // 竖屏区间：以人像方向为主
                    rotation = 0;
                    surfaceRotation = Surface.ROTATION_0;
                } else if (orientation <= 135) {
                    rotation = 90;
                    surfaceRotation = Surface.ROTATION_270;
                } else if (orientation < 225) {
                    rotation = 180;
                    surfaceRotation = Surface.ROTATION_180;
                } else {
                    rotation = 270;
                    surfaceRotation = Surface.ROTATION_90;
                }
                if (videoCapture != null) {
                    videoCapture.setTargetRotation(surfaceRotation);
                }
            }
        };
        // The listener is enabled only when a sensor can report orientation; otherwise rotation
        // stays at its last value.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    public void disableOrientationListener() {
        try {
            if (orientationListener != null) {
                orientationListener.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveIdiotBoardRotation(float currentRotation) {
        CacheManager.getInstance().putFloat("shoot_idiot_board_rotation", currentRotation);
    }

    /**
     * State -1 covers the span inside a start or stop, so a tap landing then only gets a toast.
     */
    public void toggleRecording() {
        Logger.debugLong(TAG, "切换录制状态");
        if (recordState == 1) {
            stopRecording();
        } else if (recordState == 0) {
            startRecording();
        } else if (recordState == -1) {
            if (this.isAlive()) {
                this.getView().showToast(R.string.operations_are_too_frequent_tips);
            }
        }
    }

    /**
     * recordState stays -1 throughout. It becomes 1 only after recording, the UI switch, the timer
     * and the log upload have all been started, and it goes back to 0 if no video capture is bound
     * yet.
     */
    @SuppressLint({"MissingPermission", "RestrictedApi"})
    public final void startRecording() {
        recordState = -1;
        String strDate = System.currentTimeMillis() + "";
        String userId = UserSession.getInstance().getUserId();
        // The name joins the current epoch milliseconds and the user id, as
        // QSY_<millis>_<userId>.mp4.
        String fileName = "QSY_" + strDate + "_" + userId + ".mp4";

        VideoCapture.OutputFileOptions outputOptions;
        // Below Android 10 the file goes straight into DCIM/Camera, or into DCIM itself when that
        // folder is missing. From Android 10 on, the video is inserted through MediaStore under
        // the DCIM/Camera relative path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String parentFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + "Camera";
            if (!new File(parentFolder).exists()) {
                parentFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
            }
            File outVideo = new File(parentFolder + File.separator + fileName);

            outputOptions = new VideoCapture.OutputFileOptions.Builder(outVideo).build();
        } else {
            String relativePath = Environment.DIRECTORY_DCIM + File.separator + "Camera";
            ContentResolver resolver = AppContext.getAppContext().getContentResolver();
            Uri videoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentValues videoDetailsValues = new ContentValues();
            videoDetailsValues.put(MediaStore.Video.Media.DESCRIPTION, fileName);
            videoDetailsValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            videoDetailsValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            videoDetailsValues.put(MediaStore.Video.Media.TITLE, fileName);
            videoDetailsValues.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
            outputOptions = new VideoCapture.OutputFileOptions.Builder(resolver, videoCollection, videoDetailsValues).build();
        }

        onRecordingStopped();

        if (videoCapture == null) {
            recordState = 0;
            return;
        }

        // These callbacks run on executor, not on the main thread.
        videoCapture.startRecording(outputOptions, executor, new VideoCapture.OnVideoSavedCallback() {
            @Override
            public void onVideoSaved(@NonNull VideoCapture.OutputFileResults outputFileResults) {
                // If the view is gone, the success toast still appears through ToastUtil.
                if (VideoShootPresenter.this.isAlive()) {
                    VideoShootPresenter.this.getView().showToast(R.string.save_video_success);
                } else {
                    ToastUtil.show(R.string.save_video_success);
                }
                try {
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(outputFileResults.getSavedUri());
                    AppContext.getAppContext().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int videoCaptureError, @NonNull String message, @Nullable Throwable cause) {
                Logger.debugLong(TAG, "onError : videoCaptureError = " + videoCaptureError + " | message = " + message + " | cause = " + cause);
                if (VideoShootPresenter.this.isAlive()) {
                    VideoShootPresenter.this.getView().showToast(R.string.save_video_failed);
                }
                // The reset is posted to the main handler after 500 ms instead of running on the
                // executor thread, so the UI reset and timer stop happen on the main thread.
                AppContext.getMainHandler().postDelayed(() -> stopRecordingDelayed(), 500L);
            }

            private void stopRecordingDelayed() {
                stopRecording();
            }
        });

        Logger.debugLong(TAG, "切换视图");
        if (isAlive()) {
            this.getView().setShootTimeLabel(R.string.shoot_time_normal);
            this.getView().setStartVisibility(android.view.View.VISIBLE);
            this.getView().setStopVisibility(android.view.View.GONE);
            this.getView().showRecordingUi();
            this.getView().startTimerUi();
        }
        // recordSeconds was zeroed by the previous stopRecording, so each recording starts
        // counting from 0.
        startTimer();
        uploadLog();

        recordState = 1;
    }

    /**
     * Also called from releaseShooting and from the error path, so it may run while idle. It
     * always resets the UI, stops the timer with the counter reset and ends in state 0.
     */
    @SuppressLint("RestrictedApi")
    public final void stopRecording() {
        recordState = -1;

        if (videoCapture != null) {
            videoCapture.stopRecording();
        }

        if (isAlive()) {
            this.getView().setShootTimeLabel(R.string.shoot_time_normal);
            this.getView().setStartVisibility(android.view.View.GONE);
            this.getView().setStopVisibility(android.view.View.VISIBLE);
            this.getView().showIdleUi();
            this.getView().stopTimerUi();
        }
        stopTimer(true);

        recordState = 0;
    }

    public final void onRecordingStopped() {

    }

    /**
     * Sends the fixed value 5 along with the user id and password; none of the outcomes changes
     * any state here.
     */
    public final void uploadLog() {
        String userId = UserSession.getInstance().getUserId();
        String userPassword = UserSession.getInstance().getPass();
        repository.sendLog(userId, userPassword, 5, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(@NonNull String data) {

            }

            @Override
            public void onFailure(@NonNull String errorCode, @Nullable Exception e) {

            }

            @Override
            public void onError(@NonNull String message) {

            }
        });
    }

    /**
     * The flip follows torchOn, not TORCH_STATE, which is only logged. Nothing happens before a
     * camera is bound.
     */
    public void toggleTorch() {
        if (camera != null) {
            LiveData<Integer> TORCH_STATE = camera.getCameraInfo().getTorchState();
            Logger.debugLong(TAG, "TORCH_STATE = " + TORCH_STATE);
            if (torchOn) {
                camera.getCameraControl().enableTorch(false);
                torchOn = false;
                if (isAlive()) {
                    this.getView().setTorchIcon(R.drawable.ic_flashlight_close);
                }
            } else {
                camera.getCameraControl().enableTorch(true);
                torchOn = true;
                if (isAlive()) {
                    this.getView().setTorchIcon(R.drawable.ic_flashlight_open);
                }
            }
        }
    }

    /**
     * A missing intent or content extra gives empty prompt text; the defaults are mode 2, 8 lines
     * and speed 10.
     */
    public void loadPromptSettings(Intent intent) {
        Logger.debugLong(TAG, "准备初始化提词板内容");
        String promptText = "";
        if (intent != null) {
            String contentTxt = intent.getStringExtra("content");
            if (contentTxt != null) {
                promptText = contentTxt;
            }
        }

        int mode = CacheManager.getInstance().getInt("ib_mode", 2);
        int lineCount = CacheManager.getInstance().getInt("ib_line_count", 8);
        int rollSpeed = CacheManager.getInstance().getInt("ib_roll_speed", 10);
        if (this.isAlive()) {
            this.getView().setIdiotMode(mode);
            this.getView().setLineCount(lineCount);
            this.getView().setRollSpeed(rollSpeed);
            this.getView().setIdiotText(promptText);
        }
    }

    /**
     * A hint is shown only in mode 1, and it fades with the tap count. Up to 10 taps shows the
     * long text at size 13; 11–20 shows the short text at size 18; 21–30 stays visible with empty
     * text. Above 30, or in any other mode, the hint is hidden. For example, a count of 15 shows
     * flip_over at size 18.
     */
    public void updateFlipHint() {
        int mode = CacheManager.getInstance().getInt("ib_mode", 2);
        int count = CacheManager.getInstance().getInt("shoot_click_flip_count", 0);
        
        String content = "";
        int visibility = android.view.View.GONE;
        float width = 13.0F;

        if (mode == 1) {
            if (count <= 10) {
                content = AppContext.getString(R.string.click_here_flip_over);
                visibility = android.view.View.VISIBLE;
            } else if (count > 10 && count <= 20) {
                content = AppContext.getString(R.string.flip_over);
                width = 18.0F;
                visibility = android.view.View.VISIBLE;
            } else if (count > 20 && count <= 30) {
                visibility = android.view.View.VISIBLE;
            } else {
                visibility = android.view.View.GONE;
            }
        } else {
            visibility = android.view.View.GONE;
        }

        if (isAlive()) {
            this.getView().setHintText(content);
            this.getView().setHintTextSize(width);
            this.getView().setHintVisibility(visibility);
        }
    }

    /**
     * Taps are counted only when the flag is true and the mode is 1. The incremented count is
     * stored under the same key updateFlipHint reads, so each tap can move the hint to its next
     * stage.
     */
    public void onOuterClick(boolean sOUTER_CLICK_FLAG) {
        if (!sOUTER_CLICK_FLAG) {
            return;
        }
        int mode = CacheManager.getInstance().getInt("ib_mode", 2);
        if (mode == 1) {
            int clickFlipCount = CacheManager.getInstance().getInt("shoot_click_flip_count", 0);
            clickFlipCount++;
            Logger.debugLong(TAG, "点击次数：" + clickFlipCount + " | 外部点击：" + sOUTER_CLICK_FLAG);
            CacheManager.getInstance().putInt("shoot_click_flip_count", clickFlipCount);
            updateFlipHint();
        }
    }

    /**
     * A denied camera request closes the screen, since recording cannot work without the camera.
     */
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 3) {
            if (this.isAlive()) {
                this.getView().finishView();
            }
        }
    }

    /**
     * Permission granted: binding starts with the view's own activity.
     */
    public void onPermissionGranted(int requestCode, List<String> perms) {
        if (requestCode == 3) {
            if (this.isAlive()) {
                this.startCamera(this.getView().getActivity());
            }
        }
    }

    public void onRequestDenied(int requestCode) {
        if (requestCode == 3) {
            if (this.isAlive()) {
                this.getView().finishView();
            }
        }
    }

    /**
     * Rotation is applied first, then the mode, lines, speed and text, then the hint, which reads
     * the same mode setting.
     */
    public void initPromptBoard(Intent intent) {
        applyIdiotBoardRotation();
        loadPromptSettings(intent);
        updateFlipHint();
    }

    /**
     * Remembers the request code before leaving for app settings; onActivityResult uses it to
     * recheck on return.
     */
    public void onPermissionCheck(int requestCode) {
        if (requestCode == 3) {
            pendingRequestCode = requestCode;
            if (this.isAlive()) {
                PermissionHelper.openAppSettings(this.getView().getActivity());
            }
        }
    }

    /**
     * requestCode and resultCode are not consulted; only pendingRequestCode decides whether the
     * permission check runs again.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (pendingRequestCode == 3) {
            if (this.isAlive()) {
                checkPermissionAndStart(this.getView().getActivity());
            }
        }
    }

    /**
     * Orientation updates stop first, then any recording is finalised; stopRecording runs even
     * when idle and leaves state 0.
     */
    public void releaseShooting() {
        disableOrientationListener();
        stopRecording();
    }

}
