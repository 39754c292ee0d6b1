/*
 * Drives the tools page: it fills a three-column grid of features, routes item clicks to
 * activities or media events, and runs a blinking back flashlight. Toggling the light checks
 * camera permission (request code 4), sets flashOn and starts a ColorCycleThread; that thread
 * calls onTick at flashInterval milliseconds. Each tick turns the torch on, sleeps 100 ms and
 * turns it off again. The torch uses CameraManager torch mode on API 23 and later and the legacy
 * Camera torch parameter below that, with cameraManager and camera cached in fields between calls.
 * flashOn is volatile because the tick thread reads it while UI calls change it.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.api.callback.ToolsFeatureCallback;
import app.api.core.WeakHolder;
import app.api.impl.ToolsFeatureProvider;
import app.cache.PermissionConfig;
import app.log.util.DensityUtil;
import app.log.util.Logger;
import app.media.util.AppContext;
import app.media.util.EventBusHelper;
import app.concurrent.ColorCycleThread;
import app.ui.contract.DialogView;
import lib.permission.PermissionHelper;

import com.beltatra.tici.R;
import com.beltatra.tici.module.adapter.ToolsFeaturesListAdapter;
import com.beltatra.tici.module.bean.ToolsFeatureItem;
import com.beltatra.tici.module.event.LocalMediaObtainEvent;
import com.beltatra.tici.module.holder.ToolsFeatureItemVH;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <p><b>工具页面的逻辑处理</b>
 */
public class ToolsPresenter extends WeakHolder<DialogView>
        implements ToolsFeatureItemVH.OnItemClickListener, ColorCycleThread.ColorTickListener {

    public static final String TAG = "o1";

    /**
     * Fetched lazily from the host activity in turnOnFlashlight; turnOffFlashlight sets it back to
     * null, so the next turn-on fetches it again.
     */
    public CameraManager cameraManager;

    /**
     * 通过闪光灯照明
     */
    public Camera camera;

    /**
     * 功能列表
     */
    public List<ToolsFeatureItem> features = new ArrayList<>();
    /**
     * Created once and reused across setupFeatureList calls; only its feature list and listener
     * are replaced.
     */
    public ToolsFeaturesListAdapter adapter;
    /**
     * Supplies the feature items; their order fixes the positions that onItemClick tests.
     */
    public ToolsFeatureCallback toolsRepository = new ToolsFeatureProvider();

    /**
     * Created in setupRecyclerView; the item decoration reads it through getGridLayoutManager to
     * compare span sizes.
     */
    public GridLayoutManager gridLayoutManager;
    /**
     * 是否打开闪光灯
     */
    public volatile boolean flashOn = false;

    /**
     * 闪烁线程
     */
    public ColorCycleThread flashThread;

    /**
     * Set for the length of one pulse, so a tick arriving while a pulse is still sleeping is
     * skipped rather than overlapping it.
     */
    public boolean flashBusy = false;

    /**
     * 闪烁间隔
     */
    public int flashInterval = 300;

    /**
     * 权限请求码
     */
    public int permissionRequestCode;

    /**
     * Used as the blink thread's uncaught exception handler: the crashed thread is dropped and a
     * fresh one is started 1500 ms later on the main thread. The new thread still pulses only
     * while flashOn is true, because onTick checks it.
     */
    private void onFlashCrash(Thread t, Throwable e) {
        stopFlashThread();
        AppContext.getMainHandler().postDelayed(
                () -> startFlashThread(),
                1500
        );
    }

    /**
     * Static accessor used by the item decoration created in setupRecyclerView.
     */
    public static GridLayoutManager getGridLayoutManager(ToolsPresenter toolsFragmentPresenter) {
        return toolsFragmentPresenter.gridLayoutManager;
    }

    /**
     * The blink thread is stopped first so its ticks end before the torch is switched off and its
     * manager or camera released.
     */
    public void releaseFlashlight() {
        stopFlashThread();
        turnOffFlashlight();
    }

    /**
     * Only the flashlight code 4 reports a missing permission; other codes are ignored.
     */
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 4) {
            if (isAlive()) {
                getView().setResultCode(R.string.not_acquired_permission);
            }
        }
    }

    /**
     * Mirrors toggleFlashlight once permission arrives: it vibrates, then flips flashOn and starts
     * or stops blinking. A vibrator failure is caught so it cannot block the toggle.
     */
    public void onPermissionGranted(int requestCode, List<String> perms) {
        if (requestCode == 4 && isAlive()) {
            try {
                if (isAlive()) {
                    Vibrator vibrator = (Vibrator) getView().getHostActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (flashOn) {
                flashOn = false;
                stopFlashThread();
                resetFlashlight();
            } else {
                flashOn = true;
                startFlashThread();
            }
        }
    }

    public void onSettingsResult(Fragment target, int requestCode, int resultCode, Intent data) {
        // Reads the code stored by requestCameraPermission; after returning from settings the
        // toggle runs again and rechecks the permission itself.
        if (permissionRequestCode == 4) {
            if (isAlive()) {
                toggleFlashlight(target);
            }
        }
    }

    /**
     * For code 4 the tip gets the camera permission name in {0} and the app name in {1} and {2};
     * any other code leaves it null and nothing is shown.
     */
    public void showPermissionRationale(int requestCode, List<String> perms) {
        String warmRemind = AppContext.getString(R.string.warm_remind);
        String cancel = AppContext.getString(R.string.cancel);
        String toSetting = AppContext.getString(R.string.to_setting);
        String appName = AppContext.getString(com.beltatra.tici.R.string.app_name);
        String permissionTips = null;
        if (requestCode == 4) {
            MessageFormat mf = new MessageFormat(
                    AppContext.getString(R.string.must_flash_light_permission_tips));
            permissionTips = mf.format(
                    new String[]{
                            AppContext.getString(R.string.permission_camera),
                            appName,
                            appName});
        }

        if (!TextUtils.isEmpty(permissionTips) && isAlive()) {
            getView().showSettingDialog(warmRemind, permissionTips, cancel, toSetting, requestCode);
        }
    }

    /**
     * On API 23 and later it fetches the manager only while the view is alive, then turns on the
     * torch of every camera that reports a flash and faces back. Below API 23 it opens the camera
     * once and sets torch mode. The open icon is set whether or not this succeeded.
     */
    public final void turnOnFlashlight() {
        try {
            if (isMarshmallowOrLater()) {
                boolean process = false;
                if (cameraManager == null) {
                    if (isAlive()) {
                        cameraManager = (CameraManager) getView().getHostActivity().getSystemService(Context.CAMERA_SERVICE);
                        process = true;
                    }
                } else {
                    process = true;
                }
                if (process) {
                    for (String camID : cameraManager.getCameraIdList()) {
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(camID);
                        Boolean flashAvailableCamera = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                        // 判断是否前置还是后置
                        if (flashAvailableCamera != null && flashAvailableCamera && lensFacing != null &&
                                lensFacing == CameraMetadata.LENS_FACING_BACK) {
                            this.cameraManager.setTorchMode(camID, true);
                        }
                    }
                }
            } else {
                if (camera == null) {
                    // The cached camera is reused on later pulses; it is released and cleared only
                    // by turnOffFlashlight, resetFlashlight or the catch below.
                    camera = Camera.open();
                }
                Camera.Parameters parameters = camera.getParameters();
                // 常亮
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            // On any failure the legacy camera is released and cleared so the device is not held;
            // the CameraManager path keeps nothing to release.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
        if (isAlive()) {
            getView().setFlashIcon(R.drawable.ic_flashlight_open);
        }
    }

    /**
     * 开启闪烁线程
     */
    public final void startFlashThread() {
        // Any running thread is stopped first so only one blinks. stopFlashThread nulls the field,
        // so a new thread is always created here, and a thread can be started only once.
        stopFlashThread();
        if (flashThread == null) {
            flashThread = new ColorCycleThread(flashInterval);
            flashThread.setListener(this);
        }
        flashThread.setUncaughtExceptionHandler((t, e) -> onFlashCrash(t, e));
        flashThread.start();
        Log.d(TAG, "开始线程");
    }

    public final void stopFlashThread() {
        if (flashThread != null) {
            Log.d(TAG, "停止线程");
            // The thread is both interrupted and cancelled, then dropped; startFlashThread never
            // reuses it.
            flashThread.interrupt();
            flashThread.cancel();
            flashThread = null;
        }
    }

    /**
     * 功能项单击事件
     */
    @Override
    public void onItemClick(View v, final int position) {
        Logger.debugLong(TAG, "点击功能索引 = " + position);
        // The position indexes into the feature list; a position beyond its end is ignored.
        if (features.size() > position) {
            Class cls = features.get(position).getTargetClass();
            if (cls != null) {
                Intent intent = new Intent();
                // Positions 3 and 4 open their target with "type" set to 0 and 1; other positions
                // add no extra.
                if (position == 3) {
                    intent.putExtra("type", 0);
                } else if (position == 4) {
                    intent.putExtra("type", 1);
                }
                if (isAlive()) {
                    getView().startActivity(intent, cls);
                }
            } else {
                // Items without a target class post a media event for positions 5, 7 and 8; any
                // other position does nothing.
                if (position == 5) {
                    // 图片转文本
                    EventBusHelper.postEvent(new LocalMediaObtainEvent(LocalMediaObtainEvent.Obtain.PIC_TO_TEXT));
                } else if (position == 7) {
                    // 视频压缩
                    EventBusHelper.postEvent(new LocalMediaObtainEvent(LocalMediaObtainEvent.Obtain.VIDEO_COMPRESS));
                } else if (position == 8) {
                    // 图片压缩
                    EventBusHelper.postEvent(new LocalMediaObtainEvent(LocalMediaObtainEvent.Obtain.PIC_COMPRESS));
                }
            }
        }
    }

    @Override
    public void onTick() {
        // Runs on the blink thread; ticks while a pulse is in progress or after the light was
        // toggled off are dropped.
        if (flashBusy) return;
        if (!flashOn) return;
        flashBusy = true;
        flashPulse();
        flashBusy = false;
    }

    public void toggleFlashlight(Fragment fragment) {
        // 闪已打开，再次点击关闭
        if (flashOn) {
            vibrate();
            flashOn = false;
            stopFlashThread();
            resetFlashlight();
        } else {
            // 闪已关闭，再次点击开启
            String[] perms = PermissionConfig.PERMISSIONS_CAMERA;
            boolean granted = PermissionHelper.hasFragmentPermissions(fragment, perms);
            Logger.debugLong(TAG, "检查是否有相机权限 = " + granted);
            if (granted) {
                vibrate();
                flashOn = true;
                startFlashThread();
            } else {
                // Code 4 ties the result back to onPermissionGranted or onPermissionsDenied.
                PermissionHelper.requestFragmentPermissions(fragment, 4, perms);
            }
        }
    }

    /**
     * 关闭闪光灯
     */
    public final void turnOffFlashlight() {
        // On API 23 and later only camera id "0" is switched off, and the manager is dropped.
        // Below API 23 the torch is set off and the camera released.
        try {
            if (isMarshmallowOrLater()) {
                if (cameraManager != null) {
                    this.cameraManager.setTorchMode("0", false);
                    cameraManager = null;
                }
            } else {
                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.release();
                    camera = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置闪光灯
     */
    public final void resetFlashlight() {
        // Turns off every back camera with a flash, matching the cameras turnOnFlashlight switched
        // on, and keeps the manager cached for the next pulse; the auto icon is set afterwards.
        try {
            if (isMarshmallowOrLater()) {
                if (cameraManager != null) {
                    String[] cameraIds = this.cameraManager.getCameraIdList();
                    int count = cameraIds.length;

                    for (int index = 0; index < count; ++index) {
                        String camID = cameraIds[index];
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(camID);
                        Boolean flashAvailableCamera = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                        // 判断是否前置还是后置
                        if (flashAvailableCamera != null && flashAvailableCamera && lensFacing != null &&
                                lensFacing == CameraMetadata.LENS_FACING_BACK) {
                            this.cameraManager.setTorchMode(camID, false);
                        }
                    }
                }
            } else {
                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.release();
                    camera = null;
                }
            }
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }

        if (isAlive()) {
            getView().setFlashIcon(R.drawable.ic_flashlight_auto);
        }
    }

    public void onCameraPermissionDenied(int requestCode) {
        if (requestCode == 4) {
            if (isAlive()) {
                getView().setResultCode(R.string.not_acquired_permission);
            }
        }
    }

    public void requestCameraPermission(int requestCode) {
        // The code is stored before opening app settings so onSettingsResult can recognise the
        // return and retry the toggle.
        if (requestCode == 4) {
            permissionRequestCode = requestCode;
            if (isAlive()) {
                PermissionHelper.openAppSettings(getView().getHostActivity());
            }
        }
    }

    /**
     * 闪光灯脉动
     */
    public final void flashPulse() {
        // flashOn is checked again because it may have been cleared after onTick tested it.
        if (!flashOn) return;

        turnOnFlashlight();
        // Sleeps on the blink thread, so the light stays on about 100 ms of each 300 ms interval
        // with the default flashInterval.
        SystemClock.sleep(100);
        resetFlashlight();
    }

    public final void vibrate() {
        try {
            if (isAlive()) {
                Vibrator vibrator = (Vibrator) getView().getHostActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The feature list is replaced from the repository on every call and handed to the reused
     * adapter, with this presenter as the click listener.
     */
    public final void setupFeatureList(Context context, RecyclerView rvTools) {
        if (adapter == null) {
            adapter = new ToolsFeaturesListAdapter(context);
        }
        features = toolsRepository.getToolFeatures();
        adapter.setFeatures(features);
        adapter.setListener(this);
        rvTools.setAdapter(adapter);
    }

    public void setToolbarTitle() {
        if (isAlive()) {
            getView().showTitle(R.string.tools_box);
        }
    }

    public void setupRecyclerView(Context context, RecyclerView rvTools) {
        // Three columns in vertical orientation, not reversed.
        gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);

        setupFeatureList(context, rvTools);

        rvTools.setLayoutManager(gridLayoutManager);
        rvTools.addItemDecoration(new RecyclerView.ItemDecoration() {
            /**设置功能项间距*/
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                int spanSize = params.getSpanSize();
                // Every item gets 6 dp on the left and right; for example, at density 2 that is 12
                // px.
                int leftRight = DensityUtil.dp2px(context, 6.0F);
                // An item spanning all three columns gets no bottom gap, while narrower items also
                // get 6 dp below.
                if (spanSize == getGridLayoutManager(ToolsPresenter.this).getSpanCount()) {
                    outRect.set(leftRight, 0, leftRight, 0);
                } else {
                    outRect.set(leftRight, 0, leftRight, leftRight);
                }
            }
        });

        // 去除item点击闪动
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) rvTools.getItemAnimator();
        // Disabling change animations stops items from flashing when they are updated; the null
        // check covers a RecyclerView with no animator.
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
            itemAnimator.setChangeDuration(0);
        }
    }


    /**
     * 是否6.0及以上版本
     */
    public final boolean isMarshmallowOrLater() {
        // API 23 is the first level with CameraManager torch mode, so it chooses between the two
        // flashlight paths.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
