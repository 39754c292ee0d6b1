/*
 * Drives the about screen and the in-app update flow for a weakly held ShareDialogView.
 * fetchUpdateConfig clears the stored download URL and force flag, fetches a config, and on
 * success runs the update check; that check stores apkPath and forceUpdate in fields that every
 * later step reads. Installing then passes through storage permission, a check for an already
 * downloaded file, a network check and finally a download. On API 28 and lower the download runs
 * in a service; on newer versions it runs in process and reports progress. Request code 2 tags
 * every storage and install-permission step, and all view calls are guarded by isAlive so late
 * callbacks leave the UI untouched.
 */
package app.presenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import app.account.AppUpdateManager;
import app.account.OemManager;
import app.api.callback.ListenerSeven;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.SysConfigApi;
import app.cache.PermissionConfig;
import app.update.apk.ApkUtils;
import app.update.apk.DownloadManager;
import app.log.util.ActivityStack;
import app.log.util.ClipboardUtils;
import app.log.util.Logger;
import app.log.util.NetworkUtils;
import app.log.util.PackageUtils;
import app.media.util.AppContext;
import app.ui.contract.ShareDialogView;
import lib.permission.PermissionHelper;

import com.beltatra.tici.R;
import com.beltatra.tici.update.UpdateService;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

/**
 * <p><b>关于逻辑处理类</b>
 */
public class AboutPresenter extends WeakHolder<ShareDialogView> {

    /**
     * Used as the log tag for the debug and info lines below and returned by getTag.
     */
    public static final String TAG = "p0";

    /**
     * Set only by requestInstallPermission; onInstallResult reads this field, not its own
     * argument, to recognise the return from app settings.
     */
    public int requestCode;
    /**
     * 更新仓库
     */
    public ListenerSeven updateRepository = new SysConfigApi();
    /**
     * apk文件下载地址
     */
    public String apkPath = "";
    /**
     * 是否强制更新
     */
    public boolean forceUpdate = false;

    /**
     * Only code 2 is acted on, and it is stored before the settings screen opens so
     * onInstallResult can match it later; any other code is ignored and leaves the field
     * unchanged.
     */
    public void requestInstallPermission(int requestCode) {
        if (requestCode == 2) {
            this.requestCode = requestCode;
            if (isAlive()) {
                PermissionHelper.openAppSettings(getView().getViewActivity());
            }
        }
    }

    /**
     * Uses the application context together with the URL and force flag stored by the last
     * successful update check, so it depends on checkForUpdate having run first.
     */
    public void checkAndInstallApk() {
        installApkIfExists(AppContext.getAppContext(), apkPath, forceUpdate);
    }

    /**
     * 展示关于信息
     */
    public void showAboutInfo() {
        if (isAlive()) {
            getView().showTitle(R.string.contact_service);
            // The OEM detail supplies the logo and decides whether the contact section is shown
            // (VISIBLE) or removed from layout (GONE).
            OemManager.OemDetail oemDetail = OemManager.getInstance().getCurrentOemDetail();
            getView().setLogo(oemDetail.getSplashLogo());
            getView().setSplashLogo(R.drawable.img_splash_logo_v2);
            getView().setSplashSlogan(R.drawable.img_splash_slogan);
            String versionName = PackageUtils.getVersionName(AppContext.getAppContext());
            // A version name such as "2.3.1" is shown as "V2.3.1".
            getView().setVersionName("V" + versionName);
            getView().setDouyinAccount(R.string.author_dy_account);
            getView().setWechatAccount(R.string.author_wx_account);
            getView().setContactVisibility(oemDetail.isShowContact() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 存储权限被拒绝
     */
    public void onStoragePermissionDenied(int requestCode, List<String> perms) {
        if (isAlive()) {
            // The update dialog is closed first so the permission explanation is not stacked on
            // top of it.
            getView().dismissUpdateDialog();
        }
        String warmRemind = AppContext.getString(R.string.warm_remind);
        String cancel = AppContext.getString(R.string.cancel);
        String toSetting = AppContext.getString(R.string.open_permission);
        String permissionTips = null;
        // Only code 2 builds a tip; for any other code permissionTips stays null and the emptiness
        // check below shows nothing.
        if (requestCode == 2) {
            // The pattern's {0} placeholder receives the localised storage permission name.
            MessageFormat mf = new MessageFormat(
                    AppContext.getString(R.string.app_update_permission_tips));
            permissionTips = mf.format(
                    new String[]{
                            AppContext.getString(R.string.permission_storage)});
        }
        if (!TextUtils.isEmpty(permissionTips) && isAlive()) {
            getView().showPermissionDialog(warmRemind, permissionTips, cancel, toSetting, requestCode);
        }
    }

    public void onStoragePermissionGranted(int requestCode, List<String> perms) {
        if (requestCode == 2) {
            // A grant for the update code goes straight to the file check, which either installs
            // or continues to download.
            checkAndInstallApk();
        }
    }

    public void onInstallResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // When the user returns from the settings screen opened for code 2, storage permission is
        // checked again; if it is already held, installation proceeds at once.
        if (this.requestCode == 2) {
            requestStoragePermission();
        }
    }

    /**
     * Unlike onStoragePermissionDenied it leaves the update dialog open and formats three
     * arguments: {0} gets the storage permission name, while {1} and {2} both get the app name.
     * The resulting dialog leads to settings.
     */
    public void onStoragePermissionDeniedForced(int requestCode, List<String> perms) {
        String warmRemind = AppContext.getString(R.string.warm_remind);
        String cancel = AppContext.getString(R.string.cancel);
        String toSetting = AppContext.getString(R.string.to_setting);
        String appName = AppContext.getString(com.beltatra.tici.R.string.app_name);
        String permissionTips = null;
        if (requestCode == 2) {
            MessageFormat mf = new MessageFormat(
                    AppContext.getString(R.string.must_app_update_permission_tips));
            permissionTips = mf.format(
                    new String[]{
                            AppContext.getString(R.string.permission_storage),
                            appName,
                            appName});
        }

        if (!TextUtils.isEmpty(permissionTips) && isAlive()) {
            getView().showSettingDialog(warmRemind, permissionTips, cancel, toSetting, requestCode);
        }
    }

    /**
     * 强制更新时取消则退出应用
     */
    public void onSettingDialogCancel(int requestCode) {
        if (requestCode == 2 && forceUpdate) {
            ActivityStack.exitApp();
        }
    }

    /**
     * 强制更新时取消则退出应用
     */
    public void onPermissionDialogCancel(int requestCode) {
        if (requestCode == 2 && forceUpdate) {
            ActivityStack.exitApp();
        }
    }

    /**
     * A file already downloaded for this URL is installed from the APK directory joined with the
     * file name resolved from the URL: directory D and name N give the file D/N. Nothing is
     * downloaded again in that case.
     */
    public void installApkIfExists(Context context, String apkPath, boolean forceUpdate) {
        boolean exist = ApkUtils.isApkDownloaded(context, apkPath);
        Logger.debugLong(TAG, "checkApkIsExist = " + exist);
        if (exist) {
            String savePath = ApkUtils.getApkDirectory(context);
            String fileName = ApkUtils.resolveFileName(apkPath);
            ApkUtils.installApk(context, new File(savePath + "/" + fileName));
            // With a forced update every activity is finished right after the installer starts, so
            // the old version cannot keep running.
            if (forceUpdate) {
                ActivityStack.finishAll();
            }
            if (isAlive()) {
                getView().dismissUpdateDialog();
            }
        } else {
            // A download starts only after the network and connection-type check.
            checkNetworkAndDownload(context, apkPath, forceUpdate);
        }
    }

    public void checkNetworkAndDownload(Context context, String apkPath, boolean forceUpdate) {
        boolean netReachable = NetworkUtils.isNetworkConnected(context);
        boolean netWifiConnected = NetworkUtils.isWifiConnected(context);
        // 有网
        if (netReachable) {
            // The update dialog closes whenever a network exists, before either the download or
            // the traffic warning.
            if (isAlive()) {
                getView().dismissUpdateDialog();
            }
            if (netWifiConnected) {
                startUpdate(context, apkPath, forceUpdate);
            } else {
                String remind = context.getString(R.string.remind);
                String trafficRemind = context.getString(R.string.net_state_tips);
                String confirm = context.getString(R.string.continue_download);
                // The cancel label depends on the force flag: exit the app for a forced update,
                // update later otherwise. apkPath and the flag are passed along with the dialog.
                String cancel = forceUpdate ? context.getString(R.string.exit_app) : context.getString(R.string.update_later);
                if (isAlive()) {
                    getView().showNetworkTipsDialog(remind, trafficRemind, cancel, confirm, apkPath, forceUpdate);
                }
            }
        } else {
            if (isAlive()) {
                // With no network the update dialog stays open and only a no-network message is
                // shown.
                getView().setResultCode(R.string.no_network);
            }
        }
    }

    /**
     * 检查更新
     *
     * @param context 上下文环境
     */
    public final void checkForUpdate(Context context) {
        // When an update is available, the URL and force flag are stored before the view check.
        // Later install steps therefore have them even if the view is gone by then.
        AppUpdateManager.getInstance().checkUpdate(context, new AppUpdateManager.UpdateCallback() {
            @Override
            public void onUpdateAvailable(String currentVer, String newVer, String miniVer, String desc, String updateUrl, boolean isForceUpdate) {
                apkPath = updateUrl;
                forceUpdate = isForceUpdate;
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showUpdateDialog(currentVer, newVer, miniVer, desc, updateUrl, isForceUpdate);
                }
            }

            @Override
            public void onNoUpdate(String message) {
                Logger.infoLong(TAG, message);
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(message);
                }
            }
        });
    }

    /**
     * Does nothing once the view is gone. If every storage permission is held it installs;
     * otherwise it requests them with code 2, and the result returns through
     * onStoragePermissionGranted or onStoragePermissionDenied.
     */
    public void requestStoragePermission() {
        if (isAlive()) {
            Activity activity = getView().getViewActivity();
            String[] perms = PermissionConfig.STORAGE_PERMISSIONS;
            if (PermissionHelper.hasPermissions(activity, perms)) {
                checkAndInstallApk();
            } else {
                PermissionHelper.requestPermissions(getView().getViewActivity(), 2, perms);
            }
        }
    }

    public void fetchUpdateConfig(Context context) {
        // Resetting before the request means a failed fetch cannot leave a stale URL or force flag
        // from an earlier check.
        forceUpdate = false;
        apkPath = "";

        if (isAlive()) {
            getView().showLoading();
        }

        // 获取更新地址
        String key = "AUTOCUE_ANDROID";
        // The success value is not read; success only triggers the update check, whose callbacks
        // dismiss the loading indicator shown above.
        updateRepository.fetchConfig(key, new ResultCallback<String, String>() {
            @Override
            public void onFailure(String code, Exception e) {
                if (isAlive()) {
                    getView().dismissLoading();
                    // On failure the code string itself is shown as the message.
                    getView().showMessage(code);
                }
            }

            @Override
            public void onError(String value) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(value);
                }
            }

            @Override
            public void onSuccess(String value) {
                // AboutPresenter.this is needed because plain this refers to the anonymous
                // callback.
                triggerCheckForUpdate(AboutPresenter.this, context);
            }
        });
    }

    /**
     * The launch is attempted inside try, so a missing handler for the URI is only printed. The
     * text is copied to the clipboard with a confirmation message whether or not the launch
     * succeeded.
     */
    public void openDouyin(Activity activity, String text) {
        // 跳转到抖音
        try {
            Intent intent = new Intent();
            Uri uri = Uri.parse("snssdk1128://user/profile/1000000000000001");
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClipboardUtils.copyToClipboard(activity, text, activity.getString(R.string.author_douyin_copied));
    }

    /**
     * An explicit component with the MAIN action and LAUNCHER category is started. If that app is
     * absent, startActivity throws, the exception is printed, and the clipboard copy below still
     * runs.
     */
    public void openWechat(Activity activity, String text) {
        // 跳转到微信
        try {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClipboardUtils.copyToClipboard(activity, text, activity.getString(R.string.author_wx_copied));
    }


    /**
     * 下载并安装新版本
     */
    public void startUpdate(final Context context, String apkPath, final boolean forceUpdate) {
        // On API 28 and lower the download is handed to UpdateService, with the URL in the
        // "download_path" extra; newer versions download in this process and show progress here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra("download_path", apkPath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intent);

            // For a forced update all activities finish right after the service starts.
            if (forceUpdate) {
                ActivityStack.finishAll();
            }
        } else {
            if (isAlive()) {
                // The progress dialog starts at 0 with a maximum of 100; onProgress values are
                // passed to it unchanged.
                String title = context.getResources().getString(com.beltatra.tici.R.string.app_name) + "-版本更新";
                getView().showDownloadProgress(title, 100, 0);
            }
            ApkUtils.downloadApk(context, apkPath, new DownloadManager.DownloadListener() {
                @Override
                public void onProgress(final int progress) {
                    // Listener callbacks are posted to the main handler so view updates run on the
                    // UI thread, whatever thread the download reports from.
                    AppContext.getMainHandler().post(() -> updateProgress(progress));
                }

                @Override
                public void onComplete(String filePath) {
                    AppContext.getMainHandler().post(() -> installDownloadedApk(filePath, context, forceUpdate));
                }

                @Override
                public void onError() {
                    AppContext.getMainHandler().post(() -> handleDownloadFailure(forceUpdate, context));
                }

                private void updateProgress(int progress) {
                    if (isAlive()) {
                        getView().setDownloadProgress(progress);
                    }
                }

                private void installDownloadedApk(String filePath, Context context, boolean forceUpdate) {
                    File file = new File(filePath);
                    // Installation happens only if the path names an existing regular file that
                    // PackageUtils accepts as an APK; otherwise the method returns without any
                    // view change.
                    if (file.exists() && file.isFile()) {
                        if (PackageUtils.isValidApkFile(context, file.getPath())) {
                            ApkUtils.installApk(context, file);
                            if (isAlive()) {
                                getView().dismissDownloadProgress();
                            }

                            if (forceUpdate) {
                                ActivityStack.finishAll();
                            }
                        }
                    }
                }

                private void handleDownloadFailure(boolean forceUpdate, Context context) {
                    if (isAlive()) {
                        // A forced update reports the failure and restarts the whole flow through
                        // fetchUpdateConfig, leaving the progress dialog up. An optional update
                        // reports the failure and closes the progress dialog.
                        if (forceUpdate) {
                            getView().setResultCode(R.string.download_failed_to_please_retry);
                            fetchUpdateConfig(context);
                        } else {
                            getView().setResultCode(R.string.download_failed);
                            getView().dismissDownloadProgress();
                        }
                    }
                }
            });
        }
    }

    /**
     * 检查是否有更新可用
     *
     * @param presenter 关于逻辑处理类
     * @param context   上下文环境
     */
    public static void triggerCheckForUpdate(AboutPresenter presenter, Context context) {
        // 检查更新
        presenter.checkForUpdate(context);
    }

    /**
     * 设置下载地址
     */
    public static String setApkPath(AboutPresenter presenter, String path) {
        // Writes the field directly and returns the same path so the call can be used as an
        // expression.
        presenter.apkPath = path;
        return path;
    }

    /**
     * 设置是否强制更新
     */
    public static boolean setForceUpdate(AboutPresenter presenter, boolean isForce) {
        // Writes the field and returns the same flag.
        presenter.forceUpdate = isForce;
        return isForce;
    }

    public static String getTag() {
        return TAG;
    }
}
