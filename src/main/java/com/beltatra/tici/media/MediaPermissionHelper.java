/*
 * Requests a set of permissions through a permission library and, when they are refused, keeps
 * asking through dialogs until the user grants them or cancels. requestPermissions reports success
 * only when every permission is granted. A normal denial shows a rationale dialog whose confirm
 * button requests again, and a permanent denial shows a settings dialog that opens the app's
 * permission page through a launcher; returning from that page requests again. setRequest must
 * come before requestPermissions, since nothing happens while permissions is null, and requestType
 * selects the dialog text.
 */
package com.beltatra.tici.media;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import core.permission.api.PermissionListener;
import core.permission.api.PermissionRequest;
import core.kit.app.base.IntentUtils;
import core.kit.app.base.ListUtils;

import app.log.util.Logger;
import app.media.util.AppContext;

import com.beltatra.tici.R;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体权限请求辅助类
 * <p>
 * 权限被拒绝时弹框说明，可再次请求权限；
 * 权限被永久拒绝时弹框引导进入应用设置页面，从设置页面返回后重新请求权限。
 */
public class MediaPermissionHelper implements LifecycleObserver {
    public static final String TAG = MediaPermissionHelper.class.getSimpleName();

    /**
     * Selects the message in both dialogs; the settings dialog has text for types 1 to 4.
     */
    public int requestType;
    public String[] permissions;

    /**
     * Receives onGranted with the full requested array, or onDenied when the user cancels either
     * dialog; cleared in onDestroy.
     */
    @Nullable
    public PermissionCallback callback;

    public interface PermissionCallback {
        void onGranted(@NonNull String... permissions);

        void onDenied(@NonNull String... permissions);
    }

    @Nullable
    public FragmentActivity activity;

    /**
     * Registered in the constructor; its result, whatever the code, triggers a new permission
     * request.
     */
    @Nullable
    public ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * registerForActivityResult is only allowed before the activity reaches STARTED in AndroidX,
     * so the helper must be built in onCreate or earlier.
     */
    public MediaPermissionHelper(FragmentActivity activity) {
        this.activity = activity;
        // 注册应用设置页面返回的结果回调
        registerSettingsLauncher(activity);

        // 注册 LifecycleObserver 的生命周期感知
        activity.getLifecycle().addObserver(this);
    }

    public MediaPermissionHelper setCallback(@NonNull PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 跳转权限设置界面
     */
    public final void openAppSettings() {
        // Needs a live activity, a permission set and the launcher; otherwise nothing opens.
        if (activity != null && permissions != null) {
            ArrayList<String> permissions2 = ListUtils.toList(permissions);
            Intent intent = IntentUtils.createPermissionIntent(activity, permissions2);
            if (settingsLauncher != null) {
                settingsLauncher.launch(intent);
            }
        }

    }

    /**
     * 从app权限设置界面返回
     */
    public final void onSettingsResult(ActivityResult result) {
        // 重新请求权限
        requestPermissions();
    }

    /**
     * Every return from the settings page reaches onSettingsResult, which ignores the result code
     * and simply requests again.
     */
    public final void registerSettingsLauncher(FragmentActivity activity) {
        this.settingsLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult activityResult) {
                        MediaPermissionHelper.this.onSettingsResult(activityResult);
                    }
                });
    }

    // LifecycleObserver的Activity生命周期感知
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // With activity null, requestPermissions and both dialogs do nothing afterwards, so the
        // dialog loop stops.
        Logger.debugLong(TAG, "MediaPermissionHelper销毁");
        activity = null;
        settingsLauncher = null;
        callback = null;
    }

    public MediaPermissionHelper setRequest(int type, @NonNull String... permissions) {
        this.requestType = type;
        this.permissions = permissions;
        return this;
    }

    public void requestPermissions() {
        if (activity != null && permissions != null) {
            PermissionRequest request = PermissionRequest.with(activity);
            request.permissions(permissions);
            request.request(new PermissionListener() {
                @Override
                public void onGranted(@NonNull List<String> granted, boolean all) {
                    // A partial grant (all false) does nothing here. On a full grant the callback
                    // receives the requested array, not the granted list.
                    if (all) {
                        if (callback != null) {
                            callback.onGranted(permissions);
                        }
                    }
                }

                @Override
                public void onDenied(@NonNull List<String> denied, boolean hasPermanentlyDenied) {
                    // A permanent denial leads to the settings page, since only manual granting
                    // there can help; any other denial shows the rationale, which can ask again.
                    if (hasPermanentlyDenied) {
                        showSettingsDialog();
                    } else {
                        showRationaleDialog();
                    }
                }
            });
        }

    }


    /**
     * 权限被拒绝 显示说明Dialog
     */
    public final void showRationaleDialog() {
        if (activity != null) {
            // 用户拒绝授权或者初次进入APP、如果相应权限不是"不再提示"状态，可以弹框询问用户所需权限；
            // 如果勾选了"不再询问"的提示，那么只能进入应用设置页面手动授权；
            CustomAlertDialog dialog = new CustomAlertDialog(activity, CustomAlertDialog.DISPLAY.CUSTOM_IOS);
            dialog.setTitle(R.string.remind);
            String msg = "";
            // Types 1 and 3 share the image text, type 2 has the video text, and any other type, 4
            // included, leaves the message empty.
            switch (requestType) {
                case 1:
                case 3:
                    msg = "请授予本地存储、相机权限才能使用图片转文字功能";
                    break;
                case 2:
                    msg = "请授予本地存储、相机权限才能使用选择本地视频转文字功能";
                    break;
            }
            dialog.setMessage(msg);

            // Cancel reports denial, while confirm requests again, which can show this dialog
            // again if the user refuses once more.
            dialog.setNegativeButton(R.string.cancel, this::onRationaleCancel);
            dialog.setPositiveButton(R.string.open_permission, this::onRationaleConfirm);

            dialog.setDismissOnClick(true);
            dialog.show();
        }
    }

    private void onRationaleCancel(View view) {
        // 取消操作
        if (callback != null) {
            callback.onDenied(permissions);
        }
    }

    private void onRationaleConfirm(View view) {
        // 重新走权限检查
        requestPermissions();
    }

    /**
     * 权限被永久拒绝 显示权限设置Dialog
     */
    public final void showSettingsDialog() {
        if (activity != null) {
            // 用户拒绝授权并勾选"不再提示"，那么我们就需要进入应用设置页面手动授权权限；
            CustomAlertDialog dialog = new CustomAlertDialog(activity, CustomAlertDialog.DISPLAY.CUSTOM_IOS);
            dialog.setTitle(R.string.remind);
            String msg = "";
            final String app_name = AppContext.getString(R.string.app_name);
            // Each known type appends the app name to a path into the system settings; any
            // unlisted type leaves the message empty.
            switch (requestType) {
                case 1:
                    msg = "请授予本地存储、相机权限才能使用图片转文字功能。\n\n设置方法\n设置—>应用管理—>" + app_name + "—>权限";
                    break;
                case 2:
                    msg = "请授予本地存储、相机权限才能使用选择本地视频转文字功能。\n\n设置方法\n设置—>应用管理—>" + app_name + "—>权限";
                    break;
                case 3:
                    msg = "请授予本地存储、相机权限才能使用选择本地视频压缩功能。\n\n设置方法\n设置—>应用管理—>" + app_name + "—>权限";
                    break;
                case 4:
                    msg = "请授予本地存储、相机权限才能使用选择本地图片压缩功能。\n\n设置方法\n设置—>应用管理—>" + app_name + "—>权限";
                    break;
            }
            dialog.setMessage(msg);
            dialog.setNegativeButton(R.string.cancel, this::onSettingsCancel);
            // Confirm opens the app settings page, and returning from it requests the permissions
            // again.
            dialog.setPositiveButton(R.string.to_setting, this::onSettingsConfirm);
            dialog.setDismissOnClick(true);
            dialog.show();
        }
    }

    private void onSettingsCancel(View view) {
        // 取消操作
        if (callback != null) {
            callback.onDenied(permissions);
        }
    }

    private void onSettingsConfirm(View view) {
        // 进入app权限设置界面
        openAppSettings();

    }


}
