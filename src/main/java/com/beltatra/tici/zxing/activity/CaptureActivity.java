/*
 * Runs a QR scanning screen that opens the camera once a preview surface exists and can also
 * decode a photo picked from the gallery. startScanning runs on each resume: it builds a fresh
 * CameraManager, then either opens the camera at once or waits for surfaceCreated; releaseCamera
 * on each pause stops the CaptureActivityHandler and closes the camera. hasSurface, cameraManager,
 * captureHandler and framingRect are shared by these callbacks and by the public getters. For a
 * picked image, openImagePicker, onActivityResult and decodePickedImage resolve a file path, and
 * DecodeImageTask decodes it off the main thread. A decoded Result reaches finishWithResult, which
 * returns its text and the framing size to the caller.
 */
package com.beltatra.tici.zxing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.util.Logger;
import app.client.core.util.statusbar.StatusBarHelper;

import app.core.base.scan.camera.CameraManager;
import app.core.base.scan.decode.QRCodeDecoder;
import app.core.base.scan.feedback.BeepManager;
import app.core.base.scan.feedback.InactivityTimer;

import com.google.zxing.Result;
import com.beltatra.tici.R;
import com.beltatra.tici.module.base.BaseActivity;
import com.beltatra.tici.zxing.utils.CaptureActivityHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

public class CaptureActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    public static final String TAG = CaptureActivity.class.getSimpleName();
    public SurfaceView previewView;
    public CameraManager cameraManager;
    public CaptureActivityHandler captureHandler;
    public InactivityTimer inactivityTimer;
    public BeepManager beepManager;
    public RelativeLayout container;
    public View statusBarView;
    public ImageButton closeButton;
    public ImageView scanLineView;
    public ImageButton flashlightButton;
    public ImageButton chooserButton;
    /**
     * Null until calculateFramingRect runs after the camera opens; finishWithResult reads its
     * width and height.
     */
    public Rect framingRect = null;
    /**
     * Set by surfaceCreated or surfaceChanged and never cleared here, so after the first surface
     * each resume opens the camera directly instead of waiting for a callback.
     */
    public boolean hasSurface = false;

    /**
     * Static entry point so DecodeImageTask can show the loading tip through only its Activity
     * reference.
     */
    public static void showIdentifyingTip(CaptureActivity activity)
    {
        activity.showIdentifyingTipDialog();
    }

    public static String getTag()
    {
        return TAG;
    }

    /**
     * Handles the error dialog's OK button: without a working camera the screen is closed.
     */
    private void onCameraErrorOk(DialogInterface dialog, int which)
    {
        finish();
    }

    /**
     * Handles back or an outside tap on the error dialog, which also closes the screen.
     */
    private void onCameraErrorCancel(DialogInterface dialog)
    {
        finish();
    }

    /**
     * Needs scanLineView bound beforehand, since the animation starts on it immediately.
     */
    @Override
    public void initView()
    {
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        startScanLineAnimation();
    }

    @Override
    public void initData()
    {
        closeButton.setOnClickListener(this);
        chooserButton.setOnClickListener(this);
        flashlightButton.setOnClickListener(this);
    }

    @Override
    public void bindViews()
    {
        previewView = (SurfaceView) findViewById(R.id.sfv_preview);
        container = (RelativeLayout) findViewById(R.id.rl_container);
        statusBarView = (View) findViewById(R.id.v_status_bar);
        closeButton = (ImageButton) findViewById(R.id.ibt_close);
        scanLineView = (ImageView) findViewById(R.id.iv_scan_line);
        flashlightButton = (ImageButton) findViewById(R.id.ibt_flashlight);
        chooserButton = (ImageButton) findViewById(R.id.ibt_chooser);
        // Together with a zero status bar alpha, this lets the camera preview show through the
        // status bar area.
        statusBarView.setBackgroundColor(Color.TRANSPARENT);
        StatusBarHelper.setStatusBarAlpha(this, 0.0F);
        StatusBarHelper.setStatusBarView(this, statusBarView);
    }

    public final void showCameraErrorDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(CaptureActivity.this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Camera error");
        builder.setPositiveButton("OK", (dialog, which) -> onCameraErrorOk(dialog, which));
        builder.setOnCancelListener((dialog) -> onCameraErrorCancel(dialog));
        builder.show();
    }

    /**
     * Queries the content resolver for the MediaStore DATA column of the picked URI. If the cursor
     * has no row, imagePath stays null and is still passed on; any exception, such as a null
     * cursor, is printed and nothing is decoded.
     */
    public final void decodePickedImage(Intent intent)
    {
        String imagePath = null;
        try
        {
            String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
            Logger.debugLong(TAG, "IMAGE_URI = " + intent.getData());
            Cursor cursor = CaptureActivity.this.getContentResolver().query(intent.getData(), filePathColumn, null, null, null);
            if (cursor.moveToFirst())
            {
                final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                System.out.println(columnIndex);
                imagePath = cursor.getString(columnIndex);
                Logger.debugLong(TAG, "IMAGE_PATH = " + imagePath);
            }
            cursor.close();
            decodeImagePath(imagePath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void decodeImagePath(String imagePath)
    {
        // The task keeps only a weak reference to this activity, so the decode does not hold the
        // screen in memory.
        @SuppressLint("StaticFieldLeak") DecodeImageTask task = new DecodeImageTask(this, imagePath);
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public final void showIdentifyingTipDialog()
    {
        showLoading2(getString(R.string.to_identify_the)).show();
    }

    public void openImagePicker()
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    public CameraManager getCameraManager()
    {
        return cameraManager;
    }

    public Rect getFramingRect()
    {
        return framingRect;
    }

    public Handler getCaptureHandler()
    {
        return captureHandler;
    }

    /**
     * Stores the framing rectangle's size and the decoded text in the caller's bundle, then closes
     * with RESULT_OK. If any step throws, for example while framingRect is still null, the
     * exception is swallowed and the activity stays open.
     */
    public void finishWithResult(Result rawResult, Bundle bundle)
    {
        try
        {
            inactivityTimer.onActivity();
            beepManager.playBeep();
            Intent resultIntent = new Intent();
            bundle.putInt("width", framingRect.width());
            bundle.putInt("height", framingRect.height());
            bundle.putString("result", rawResult.getText());
            Logger.debugLong(TAG, "Result = " + rawResult.toString());
            resultIntent.putExtras(bundle);
            // -1 is the value of Activity.RESULT_OK.
            setResult(-1, resultIntent);
            finish();
        }
        catch (Exception e)
        {
        }

    }

    /**
     * A null holder is an error; a camera that is already open is only logged. Otherwise it opens
     * the camera, creates the handler, and computes the crop rectangle. Any IOException or
     * RuntimeException shows the error dialog.
     */
    public final void initCamera2(SurfaceHolder surfaceHolder)
    {
        if (surfaceHolder == null)
        {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        else if (cameraManager.isOpen())
        {
            // Reached when a surface callback arrives after startScanning has already opened the
            // camera.
            Logger.warnLong(TAG, "initCamera() while already open -- late SurfaceView callback?");
        }
        else
        {
            try
            {
                cameraManager.openCamera(surfaceHolder);
                // startScanning resets captureHandler to null, so one handler is created per
                // resume.
                if (captureHandler == null)
                {
                    captureHandler = new CaptureActivityHandler(this, cameraManager, 768);
                }

                calculateFramingRect();
            }
            catch (IOException e)
            {
                Logger.warnWithThrowable(TAG, e);
                showCameraErrorDialog();
            }
            catch (RuntimeException e)
            {
                Logger.warnLong(TAG, "Unexpected error initializing camera = " + e);
                showCameraErrorDialog();
            }

        }
    }

    /**
     * Maps the container's position and size in the window into camera pixels. Resolution y is
     * taken as width and x as height, which swaps the axes. Because crop size and container size
     * are read from the same view, width and height always equal the camera dimensions. Example:
     * resolution 1920x1080 gives camera 1080x1920; container at (60, 300), 960x1600 gives x =
     * 60*1080/960 = 67, y = 300*1920/1600 = 360, and rect (67, 360, 1147, 2280).
     */
    public final void calculateFramingRect()
    {
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;
        Logger.debugLong(TAG, "cameraWidth = " + cameraWidth + ";cameraHeight = " + cameraHeight);
        int[] location = new int[2];
        container.getLocationInWindow(location);
        int x1 = location[0];
        int y1 = location[1];
        int cropWidth = container.getWidth();
        int cropHeight = container.getHeight();
        Logger.debugLong(TAG, "cropWidth = " + cropWidth + ";cropHeight = " + cropHeight);
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        Logger.debugLong(TAG, "containerWidth = " + containerWidth + ";containerHeight = " + containerHeight);
        // Multiplying before dividing keeps integer precision; the division then truncates toward
        // zero.
        int x = x1 * cameraWidth / containerWidth;
        int y = y1 * cameraHeight / containerHeight;
        Logger.debugLong(TAG, "x = " + x + ";y = " + y);
        int width = cropWidth * cameraWidth / containerWidth;
        int height = cropHeight * cameraHeight / containerHeight;
        Logger.debugLong(TAG, "width = " + width + ";height = " + height);
        this.framingRect = new Rect(x, y, x + width, y + height);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from openImagePicker is decoded; a cancelled picker does nothing.
        if (requestCode == 1 && resultCode == -1)
        {
            decodePickedImage(data);
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ibt_chooser:
                //打开系统相册
                openImagePicker();
                break;
            case R.id.ibt_close:
                //关闭页面
                finish();
                break;
            case R.id.ibt_flashlight:
                //切换闪光灯
                if (cameraManager != null)
                {
                    cameraManager.toggleFlashlight();
                    if (flashlightButton != null)
                    {
                        //结果返回后更新UI
                        if (cameraManager.isFlashlightOn())
                            flashlightButton.setImageResource(R.drawable.ic_flashlight_turn_on);
                        else
                            flashlightButton.setImageResource(R.drawable.ic_flashlight_turn_off);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the camera preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initLayout(R.layout.activity_capture);
    }

    @Override
    public void onDestroy()
    {
        // Shuts down the inactivity timer and releases the beep player when the screen is
        // destroyed.
        inactivityTimer.shutdown();
        if (beepManager != null)
        {
            beepManager.close();
        }
        beepManager.close();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Stops decoding and closes the camera before the pause completes, so the camera is not
        // held in the background.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        startScanning();
    }

    /**
     * Stops the handler before closing the camera so it no longer drives a camera that is being
     * closed.
     */
    public final void releaseCamera()
    {
        if (captureHandler != null)
        {
            captureHandler.stop();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeCamera();
        // With no surface yet, the callback that startScanning added is removed, so a late
        // surfaceCreated cannot open the camera while the screen is paused.
        if (!hasSurface)
        {
            SurfaceHolder surfaceHolder = previewView.getHolder();
            surfaceHolder.removeCallback(this);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height)
    {
        hasSurface = true;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder)
    {
        if (holder == null)
        {
            Logger.errorLong(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Opens the camera only on the first surface; later callbacks leave the camera set up by
        // startScanning alone.
        if (!hasSurface)
        {
            hasSurface = true;
            initCamera2(holder);
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder)
    {
    }

    /**
     * Runs on every resume. It builds a new CameraManager and clears the handler so initCamera2
     * creates a fresh one. It then opens the camera now if a surface exists, or registers for
     * surfaceCreated. The new BeepManager replaces the one built in initView.
     */
    public final void startScanning()
    {
        cameraManager = new CameraManager(this.getApplication());
        captureHandler = null;
        if (hasSurface)
        {
            initCamera2(previewView.getHolder());
        }
        else
        {
            SurfaceHolder surfaceHolder = previewView.getHolder();
            surfaceHolder.addCallback(this);
        }
        inactivityTimer.onResume();
        beepManager = new BeepManager(this);
    }

    /**
     * The line slides from the top down by half the parent's height every 2500 ms. Each fade from
     * full to 0.3 opacity starts after 1700 ms and lasts 800 ms, so the first fade ends with the
     * first slide (1700 + 800 = 2500).
     */
    public final void startScanLineAnimation()
    {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.5f);
        translateAnimation.setDuration(2500);//动画持续时间, 单位： ms
        translateAnimation.setRepeatCount(Animation.INFINITE);//设置为无限次的重复播放
        translateAnimation.setRepeatMode(Animation.RESTART);//如果repeatcount大于0或者无限循环，则这个属性表明这个动画的循环行为,RESTART 表示每次迭代都从最开始(因为fromyDelta为0,即初始值,其实就是从最顶部)
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
        alphaAnimation.setDuration(800);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setStartOffset(1700);
        // true makes both animations share the set's interpolator.
        AnimationSet aset = new AnimationSet(true);
        aset.addAnimation(translateAnimation);
        aset.addAnimation(alphaAnimation);
        scanLineView.startAnimation(aset);
    }

    /**
     * Decodes an image file on a background executor; the pre and post steps run on the main
     * thread, around the decode, and update the activity.
     */
    public static class DecodeImageTask extends AsyncTask<String, Integer, Result>
    {

        public WeakReference<Activity> activityRef;
        public String imagePath;

        public DecodeImageTask(Activity activity, String imagePath)
        {
            activityRef = new WeakReference<>(activity);
            this.imagePath = imagePath;
        }

        @Override
        public Result doInBackground(String... strings)
        {
            // The work runs off the main thread; a null Result is treated as a failed decode in
            // onPostExecute.
            return QRCodeDecoder.decodeImage(imagePath);
        }

        @Override
        public void onPreExecute()
        {
            CaptureActivity activity = (CaptureActivity) activityRef.get();
            if (null != activity)
            {
                CaptureActivity.showIdentifyingTip(activity);
            }
        }

        @Override
        public void onPostExecute(Result result)
        {
            super.onPostExecute(result);
            // If the activity has already been collected, the result is dropped.
            CaptureActivity activity = (CaptureActivity) activityRef.get();
            if (null != activity)
            {
                Logger.debugLong(CaptureActivity.getTag(), "解析结果 = " + result);
                // Hides the identifying tip before the toast is shown or the screen closes.
                activity.dismissLoading();
                if (null == result)
                {
                    Toast.makeText(activity, R.string.Identification_of_failure, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A fresh bundle is passed, so the returned extras hold only width, height and
                // result.
                activity.finishWithResult(result, new Bundle());
            }
        }

    }
}
