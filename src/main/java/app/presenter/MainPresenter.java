/*
 * Drives the main screen: it builds the three pager fragments, handles the double back-press exit,
 * runs the app update flow and routes picked media either to text recognition or to a compression
 * screen. The update flow runs checkForUpdate, then the config sync, then startUpdateCheck, which
 * stores downloadUrl and updateForced. A later permission grant or checkStoragePermission call
 * reaches checkApkAndInstall, which reads those two fields to install a cached APK or download a
 * new one. The media flow runs onLocalMediaObtainEvent, which stores obtainType and requests
 * permissions, then startMediaProcessing, then handleSelectedMedia, which branches on that same
 * obtainType. initProcessors must run first, or both media steps do nothing.
 */
package app.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import lib.permission.PermissionHelper;
import lib.tasks.Task;
import lib.vision.input.DocumentFile;
import lib.vision.text.ParseResult;
import lib.vision.text.TextParser;
import lib.vision.text.options.ParserConfig;
import app.picker.util.UriUtils;
import app.concurrent.TaskExecutor;
import app.update.apk.ApkUtils;
import app.update.apk.DownloadManager;
import app.account.AppUpdateManager;
import app.account.OemManager;
import app.api.callback.ListenerTen;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.ConfigSyncRepository;
import app.cache.CacheManager;
import app.cache.PermissionConfig;
import app.event.OverlayCloseEvent;
import app.log.util.ActivityStack;
import app.log.util.DateUtils;
import app.log.util.Logger;
import app.log.util.NetworkUtils;
import app.log.util.PackageUtils;
import app.media.util.AppContext;
import app.media.util.EventBusHelper;
import app.ui.contract.ShareView2;

import com.luck.picture.lib.entity.LocalMedia;
import com.beltatra.tici.R;
import com.beltatra.tici.media.MediaConstants.MIME_TYPE;
import com.beltatra.tici.media.MediaGetProcessor;
import com.beltatra.tici.media.MediaPermissionHelper;
import com.beltatra.tici.module.adapter.CommonPagerAdapter;
import com.beltatra.tici.module.base.BaseFragment;
import com.beltatra.tici.module.event.LocalMediaObtainEvent;
import com.beltatra.tici.module.view.impl.EditPlayScriptContainerActivity;
import com.beltatra.tici.module.view.impl.MediaCompressActivity;
import com.beltatra.tici.module.view.impl.MineFragment;
import com.beltatra.tici.module.view.impl.PlayScriptFragment;
import com.beltatra.tici.module.view.impl.ToolsFragment;
import com.beltatra.tici.update.UpdateService;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MainPresenter extends WeakHolder<ShareView2> {

    public static final String TAG = "c1";

    //存储空间读写权限的请求码
    private static final int REQUEST_INSTALL_PACKAGES = 2;

    /**
     * Filled by initPages in pager order: script page, tools page, mine page.
     */
    public List<BaseFragment> pages;
    public CommonPagerAdapter pagerAdapter;

    //点击返回则提示用户再次点击便会退出应用
    public boolean backPressed = false;

    //是否正在检查更新
    public boolean updateChecking = false;

    //获取更新包下载地址
    public String downloadUrl = "";
    /**
     * Set from the update response. It decides whether install or download ends by finishing all
     * activities, and whether a result for request code 2 exits the app.
     */
    public boolean updateForced = false;

    public MediaPermissionHelper permissionHelper;
    public MediaGetProcessor mediaProcessor;

    /**
     * Written in onLocalMediaObtainEvent and read again in startMediaProcessing and
     * handleSelectedMedia, so a newer event changes how an earlier pick's result is handled.
     */
    public LocalMediaObtainEvent.Obtain obtainType;//获取的目的

    /**
     * Source of the config sync that every update check must pass before the version query runs.
     */
    public ListenerTen dataSource = new ConfigSyncRepository();

    /**
     * Set to 2 only by onInstallSettingsRequested and cleared by onActivityResult, which uses it
     * to resume the storage check after the user returns from settings.
     */
    public int pendingRequestCode;

    /**
     * Posted 2000 ms after the first back press so that the exit window closes again.
     */
    private void resetBackPressed() {
        backPressed = false;
    }

    /**
     * Exits the app only for request code 2 while a forced update is pending; other codes and
     * optional updates leave the app running.
     */
    public void onInstallPermissionResult(int requestCode) {
        if (requestCode == REQUEST_INSTALL_PACKAGES) {
            if (updateForced) {//强制更新则退出应用
                ActivityStack.exitApp();
            }
        }
    }

    /**
     * Follows the same rule as onInstallPermissionResult: code 2 plus a forced update exits the
     * app.
     */
    public void onInstallRequestResult(int requestCode) {
        if (requestCode == REQUEST_INSTALL_PACKAGES) {
            if (updateForced) {//强制更新则退出应用
                ActivityStack.exitApp();
            }
        }
    }

    /**
     * Stores the code before opening settings so that onActivityResult can resume the storage
     * check; the code is stored even when the view is gone.
     */
    public void onInstallSettingsRequested(int requestCode) {
        if (requestCode == REQUEST_INSTALL_PACKAGES) {
            this.pendingRequestCode = requestCode;
            if (isAlive()) {
                PermissionHelper.openInstallSettings(getView().getActivity());
            }
        }
    }

    /**
     * Both helpers are bound to this activity; onLocalMediaObtainEvent and startMediaProcessing
     * skip their work while these are null.
     */
    public void initProcessors(FragmentActivity activity) {
        this.permissionHelper = new MediaPermissionHelper(activity);
        this.mediaProcessor = new MediaGetProcessor(activity);
    }

    /**
     * Each fragment gets an empty Bundle. The adapter is built and filled even when the view is
     * gone, but it is handed only to a live view.
     */
    public void initPages(FragmentManager fm) {
        pages = new ArrayList<>();
        pages.add(PlayScriptFragment.newInstance(new Bundle()));
        pages.add(com.beltatra.tici.module.view.impl.ToolsFragment.newInstance(new Bundle()));
        pages.add(MineFragment.newInstance(new Bundle()));
        pagerAdapter = new CommonPagerAdapter(fm, 1);
        pagerAdapter.setFragments(pages);
        if (isAlive()) getView().setAdapter(pagerAdapter);
    }

    public boolean isUpdateChecking() {
        return updateChecking;
    }

    public void setUpdateChecking(boolean updateChecking) {
        this.updateChecking = updateChecking;
    }

    /**
     * 检查存储权限
     */
    public void checkStoragePermission() {
        if (isAlive()) {
            // With the permissions held, the method goes straight to install or download;
            // otherwise it requests them with code 2, and the answer comes back through
            // onPermissionGranted or onPermissionDenied.
            String[] perms = PermissionConfig.STORAGE_PERMISSIONS;
            //下载更新需要存储空间读写权限
            if (PermissionHelper.hasPermissions(getView().getActivity(), perms)) {
                checkApkAndInstall();
            } else {
                PermissionHelper.requestPermissions(getView().getActivity(), REQUEST_INSTALL_PACKAGES, perms);
            }
        }
    }

    /**
     * The page is cleared for every code, but only code 2 produces a dialog: other codes leave
     * permName null, so the empty check skips the view call.
     */
    public void onPermissionDenied(int requestCode, List<String> perms) {
        if (isAlive()) {
            getView().clearPage();
        }
        String warmRemind = AppContext.getString(R.string.warm_remind);
        String cancel = AppContext.getString(R.string.cancel);
        String permissionTip = AppContext.getString(R.string.open_permission);
        String permName = null;
        if (requestCode == REQUEST_INSTALL_PACKAGES) {
            permName = AppContext.getString(R.string.permission_storage);
            // The storage permission label is inserted as argument {0} of the update-permission
            // tip pattern.
            permName = MessageFormat.format(AppContext.getString(R.string.app_update_permission_tips), permName);
        }
        if (!TextUtils.isEmpty(permName)) {
            if (isAlive()) {
                getView().showItemDetail(warmRemind, permName, cancel, permissionTip, requestCode);
            }
        }
    }

    /**
     * A grant for code 2 resumes the same path as checkStoragePermission when permissions are
     * already held.
     */
    public void onPermissionGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_INSTALL_PACKAGES) { //存储空间读写权限
            checkApkAndInstall();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // This tests pendingRequestCode, not the requestCode argument. The first activity result
        // after pendingRequestCode has been set to 2 re-runs the storage check and clears it.
        if (pendingRequestCode == REQUEST_INSTALL_PACKAGES) { //存储空间读写权限
            pendingRequestCode = 0;
            checkStoragePermission();
        }
    }

    /**
     * Shown when the user must go to settings. Only code 2 fills the text, with the permission
     * label as {0} and the app name as both {1} and {2}.
     */
    public void showSettingsPermissionDialog(int requestCode, List<String> perms) {
        String warmRemind = AppContext.getString(R.string.warm_remind);
        String cancel = AppContext.getString(R.string.cancel);
        String goSettings = AppContext.getString(R.string.to_setting);

        String permName = null;
        if (requestCode == REQUEST_INSTALL_PACKAGES) {
            permName = AppContext.getString(R.string.permission_storage);
            String appReadableName = AppContext.getString(com.beltatra.tici.R.string.app_name);
            permName = MessageFormat.format(AppContext.getString(R.string.must_app_update_permission_tips),
                    permName, appReadableName, appReadableName);
        }
        if (!TextUtils.isEmpty(permName)) {
            if (isAlive()) {
                getView().showItem(warmRemind, permName, cancel, goSettings, requestCode);
            }
        }
    }

    /**
     * 检查更新
     */
    public void checkForUpdate(Context context) {
        // Both update fields are reset first, so a failed or no-update result cannot leave the URL
        // or force flag of an earlier check behind.
        updateForced = false;
        downloadUrl = "";
        // The loading indicator appears only for a manual check, where the caller has set
        // updateChecking beforehand.
        if (isUpdateChecking()) {
            if (isAlive()) {
                getView().showLoading();
            }
        }

        //检查配置参数是否一致
        dataSource.syncConfig("AUTOCUE_ANDROID", new ResultCallback<String, String>() {

            // A successful sync moves on to the version query.
            @Override
            public void onSuccess(String data) {
                //获取版本更新信息
                startUpdateCheck(context);
            }

            @Override
            public void onError(String errorMsg) {
                // Errors are shown only for a manual check; the automatic daily check stays
                // silent.
                if (isUpdateChecking()) {
                    if (isAlive()) {
                        getView().dismissLoading();
                        getView().showMessage(errorMsg);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, Exception e) {
                if (isUpdateChecking()) {
                    if (isAlive()) {
                        getView().dismissLoading();
                        getView().showMessage(errorMsg);
                    }
                }
            }
        });
    }

    public final void startUpdateCheck(Context context) {
        // Results arrive through the callback: onUpdateAvailable stores the URL and force flag,
        // and onNoUpdate ends a manual check.
        AppUpdateManager.getInstance().checkUpdate(context, new AppUpdateManager.UpdateCallback() {

            @Override
            public void onUpdateAvailable(String oldVersion, String newestVersion, String newestVersionCode, String forceUpdateVersion, String filePath, boolean forceUpdate) {
                //记录下载地址和是否强制更新
                setDownloadUrl(MainPresenter.this, filePath);
                setUpdateForced(MainPresenter.this, forceUpdate);

                //非主动检查且非强制更新时保存检查日期
                if (!isUpdateChecking() && !isUpdateForced(MainPresenter.this)) {
                    // Saving the date keeps checkUpdateDaily from querying again the same day; a
                    // manual check or a forced update leaves it unsaved, so the next daily check
                    // runs again.
                    String curTime = DateUtils.getCurrentDate();
                    Logger.debugLong(TAG, "Save Last Check Update Date : " + curTime);
                    CacheManager.getInstance().putString("check_update_time", curTime);
                }

                if (isAlive()) {
                    getView().dismissLoading();
                    // shareText is the view hook that presents the update offer with both
                    // versions, the forced-version field, the file path and the force flag.
                    getView().shareText(oldVersion, newestVersion, newestVersionCode, forceUpdateVersion, filePath, forceUpdate);
                }
            }

            @Override
            public void onNoUpdate(String msg) {
                Logger.infoLong(TAG, msg);
                // Only a manual check shows the no-update message and clears updateChecking.
                if (isUpdateChecking()) {
                    if (isAlive()) {//没有更新
                        getView().dismissLoading();
                        getView().showMessage(msg);
                    }
                    setUpdateChecking(false);
                }
            }
        });
    }

    /**
     * 每天检查一次更新
     */
    public void checkUpdateDaily() {
        //当天已检查过则无需再检查
        String checkTime = CacheManager.getInstance().getString("check_update_time", "");
        //获取当天日期
        String curTime = DateUtils.getCurrentDate();
        Logger.debugLong(TAG, "Last Check Update Date : " + checkTime);
        Logger.debugLong(TAG, "Current Date : " + curTime);
        // The dates are compared as strings, so any difference from the stored value, not only a
        // later day, triggers a check.
        if (!checkTime.equals(curTime)) {
            if (isAlive()) checkForUpdate(getView().getActivity());
        }
    }

    public void checkApkAndInstall() {
        // Reads the fields saved by onUpdateAvailable, so it must run after an update check has
        // reported an update.
        installOrDownload(AppContext.getAppContext(), downloadUrl, updateForced);
    }

    /**
     * 安装或者下载
     *
     * @param exitApp 是否需要退出应用
     */
    public void installOrDownload(Context context, String apkUrl, boolean exitApp) {
        // A downloaded APK that passes this check is installed directly, without touching the
        // network.
        boolean apkExistAndOk = ApkUtils.isApkDownloaded(context, apkUrl);
        Logger.debugLong(TAG, "checkApkIsExist = " + apkExistAndOk);
        if (apkExistAndOk) {//apk文件存在,则直接安装
            String folder = ApkUtils.getApkDirectory(context);
            String fileName = ApkUtils.resolveFileName(apkUrl);
            // The path is built from the APK directory and the file name resolved from the same
            // URL used in the check above.
            File file = new File(folder + "/" + fileName);
            ApkUtils.installApk(context, file);
            // For a forced update every activity is finished once the installer has been launched.
            if (exitApp) ActivityStack.finishAll();
            if (isAlive()) {
                getView().clearPage();
            }
        } else {//否则检测网络后再下载
            checkNetworkAndDownload(context, apkUrl, exitApp);
        }
    }

    /**
     * 检查网络状态并下载
     */
    public void checkNetworkAndDownload(Context context, String apkUrl, boolean exitApp) {
        // There are three outcomes: Wi-Fi downloads at once, another connection first asks the
        // user through shareImage with the URL and force flag, and no connection shows the
        // no-network message.
        boolean connected = NetworkUtils.isConnected(context);
        boolean wifi = NetworkUtils.isWifi(context);
        if (connected) {
            if (isAlive()) {
                getView().clearPage();
            }
            if (wifi) {//如果处于WiFi网络环境下
                downloadAndInstall(context, apkUrl, exitApp);
            } else {
                String remind = context.getString(R.string.remind);
                String netStateTips = context.getString(R.string.net_state_tips);
                String continueUpdate = context.getString(R.string.continue_download);
                // The decline button reads as exit for forced updates and as later for optional
                // ones.
                String cancel = exitApp ? context.getString(R.string.exit_app) :
                        context.getString(R.string.update_later);
                if (isAlive()) {//提示当前不是WiFi网络
                    getView().shareImage(remind, netStateTips, cancel, continueUpdate, apkUrl, exitApp);
                }
            }
        } else {
            if (isAlive()) {//没有网络
                getView().setResultCode(R.string.no_network);
            }
        }
    }

    /**
     * 下载并安装APK
     */
    public void downloadAndInstall(Context context, String apkUrl, boolean exitApp) {
        // On API 28 and below, the download is handed to UpdateService with the URL in the
        // download_path extra, and the method returns without showing progress.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) { //采用自带后台异步下载
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra("download_path", apkUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intent);
            if (exitApp) ActivityStack.finishAll();
            return;
        }

        if (isAlive()) {
            // The progress page runs from 0 to 100, and onProgress values are passed to
            // setCurrentPage.
            String title = context.getResources().getString(com.beltatra.tici.R.string.app_name) + "-版本更新";
            getView().showPage(title, 100, 0);
        }
        ApkUtils.downloadApk(context, apkUrl, new DownloadManager.DownloadListener() {

            /**
             * 更新下载进度
             */
            private void updateProgress(int progress) {
                if (isAlive()) {
                    getView().setCurrentPage(progress);
                }
            }

            /**
             * 处理下载完成事件
             */
            private void handleComplete(String filePath, Context context, boolean exitApp) {
                File file = new File(filePath);
                // Installs only a file that exists, is a regular file and passes the APK check;
                // any other file gets no install and no refresh.
                if (file.exists() && file.isFile() && PackageUtils.isValidApkFile(context, file.getPath())) {
                    ApkUtils.installApk(context, file);
                    if (isAlive()) {
                        getView().refreshPage();
                    }
                    if (exitApp) {//退出应用
                        ActivityStack.finishAll();
                    }
                }
            }

            /**
             * 处理下载失败事件
             */
            private void handleFailure(boolean exitApp, Context context) {
                if (isAlive()) {
                    if (exitApp) {//如果是强制更新就直接重试
                        getView().setResultCode(R.string.download_failed_to_please_retry);
                        // The retry starts again from checkForUpdate, which resets the update
                        // fields and fetches the URL anew.
                        checkForUpdate(context);
                    } else {
                        //弹下载失败提示
                        getView().setResultCode(R.string.download_failed);
                        getView().refreshPage();
                    }
                }
            }

            @Override
            public void onProgress(int progress) {//更新下载进度
                // Each download callback is posted to the main handler so that view updates run on
                // the main thread.
                AppContext.getMainHandler().post(() -> updateProgress(progress));
            }

            @Override
            public void onComplete(String filePath) {//处理安装
                AppContext.getMainHandler().post(() -> handleComplete(filePath, context, exitApp));
            }

            @Override
            public void onError() {
                AppContext.getMainHandler().post(() -> handleFailure(exitApp, context));
            }
        });
    }

    public void requestAutoCue() {
        // Sends a config sync with its own key; no result is acted on.
        dataSource.syncConfig("AUTOCUE", new ResultCallback<String, String>() {

            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onFailure(String errorMsg, Exception e) {

            }
        });
    }

    /**
     * 按获取目的选择媒体
     */
    public void startMediaProcessing() {
        // Nothing happens until initProcessors has created the processor.
        if (mediaProcessor != null) {
            MediaGetProcessor.PictureOptions pictureOptions = null;
            MediaGetProcessor.VideoOptions videoOptions = null;
            MIME_TYPE mimeType = null;
            boolean enableCompress = false;
            boolean displayCamera = false;
            // Text recognition uses a 1:1 aspect, a byte limit of 1000 and max px 1, with
            // compression enabled and the camera entry shown.
            if (obtainType == LocalMediaObtainEvent.Obtain.PIC_TO_TEXT) {//图片转文本
                pictureOptions = new MediaGetProcessor.PictureOptions();
                pictureOptions.setAspectX(1);
                pictureOptions.setAspectY(1);
                pictureOptions.setMaxByteSize(1000L);
                pictureOptions.setMaxPx(1);
                mimeType = MIME_TYPE.IMAGE;
                enableCompress = true;
                displayCamera = true;
            } else if (obtainType == LocalMediaObtainEvent.Obtain.VIDEO_COMPRESS) {//视频压缩
                videoOptions = new MediaGetProcessor.VideoOptions();
                videoOptions.setMaxCount(1);//表示只需要选择一个视频
                mimeType = MIME_TYPE.VIDEO;
            } else if (obtainType == LocalMediaObtainEvent.Obtain.PIC_COMPRESS) {//图片压缩
                pictureOptions = new MediaGetProcessor.PictureOptions();
                pictureOptions.setAspectX(1);
                pictureOptions.setAspectY(1);
                pictureOptions.setMaxPx(1);
                mimeType = MIME_TYPE.IMAGE;
            } else {
                // Any other obtain type, including null, opens no gallery.
                return;
            }
            MediaGetProcessor.MediaGetConfig config = new MediaGetProcessor.MediaGetConfig();
            config.setMimeType(mimeType);
            config.setFlagIgnored(false);
            config.setCompressEnabled(enableCompress);
            config.setPictureOptions(pictureOptions);
            config.setVideoOptions(videoOptions);
            config.setDisplayCamera(displayCamera);
            // Picked media come back through onResult to handleSelectedMedia; a cancel is only
            // logged.
            config.setCallback(new MediaGetProcessor.ResultCallback() {

                @Override
                public void onResult(List<LocalMedia> results) {
                    Logger.debugLong(TAG, "测试新框架 onSuccess = " + results);
                    MainPresenter.this.handleSelectedMedia(results);
                }

                @Override
                public void onCancel(String msg) {
                    Logger.debugLong(TAG, "测试新框架 onFailed = " + msg);
                }
            });
            mediaProcessor.openGallery(config);
        }
    }

    /**
     * 处理所选择的媒体数据
     */
    public final void handleSelectedMedia(List<LocalMedia> result) {
        // Only the first item is used; a null or empty list is ignored.
        if (result != null && result.size() > 0) {
            LocalMedia media = result.get(0);
            Logger.infoLong(TAG, "文件名: " + media.getFileName());
            Logger.infoLong(TAG, "是否压缩:" + media.isCompressed());
            Logger.infoLong(TAG, "压缩:" + media.getCompressPath());
            Logger.infoLong(TAG, "原图:" + media.getPath());
            Logger.infoLong(TAG, "绝对路径:" + media.getRealPath());
            Logger.infoLong(TAG, "是否裁剪:" + media.isCut());
            Logger.infoLong(TAG, "裁剪:" + media.getCutPath());
            Logger.infoLong(TAG, "是否开启原图:" + media.isOriginal());
            Logger.infoLong(TAG, "原图路径:" + media.getOriginalPath());
            Logger.infoLong(TAG, "沙盒路径:" + media.getSandboxPath());
            Logger.infoLong(TAG, "原始宽高: " + media.getWidth() + "x" + media.getHeight());
            Logger.infoLong(TAG, "裁剪宽高: " + media.getCropImageWidth() + "x" + media.getCropImageHeight());
            Logger.infoLong(TAG, "文件大小: " + media.getSize());
            String availableUrl = media.getAvailablePath();
            Logger.infoLong(TAG, "可用路径: " + availableUrl);
            if (media.isCompressed()) {//优先取压缩
                // A compressed item with an empty compress path keeps the available path.
                String compressUrl = media.getCompressPath();
                if (!TextUtils.isEmpty(compressUrl))
                    availableUrl = compressUrl;
            }
            if (obtainType == LocalMediaObtainEvent.Obtain.PIC_TO_TEXT) {//解析
                // Only recognition needs a path here; the compression screens receive the whole
                // LocalMedia instead.
                if (TextUtils.isEmpty(availableUrl)) {//取路径失败
                    if (isAlive()) getView().setResultCode(R.string.capture_pic_failed);
                    return;
                }
                Logger.debugLong(TAG, "使用的图片路径 = " + availableUrl);
                if (isAlive()) getView().showLoading();
                // Loading stays open until showErrorToast or finishScriptParse dismisses it on the
                // main thread.
                parsePicToText(availableUrl);
            } else if (obtainType == LocalMediaObtainEvent.Obtain.VIDEO_COMPRESS) {//进入视频压缩界面
                // Type 0 is video and type 1 is image, which matches the compressType == 1 check
                // in MediaCompressPresenter.initCompress.
                openMediaCompress(0, media);
            } else if (obtainType == LocalMediaObtainEvent.Obtain.PIC_COMPRESS) {//进入图片压缩界面
                openMediaCompress(1, media);
            }
        }
    }

    /**
     * 图片转文本
     *
     * @param picUrl 图片路径
     */
    public final void parsePicToText(String picUrl) {
        TaskExecutor.getInstance().execute(new Runnable() {

            // Called from the task's success listener; only the recognised text is kept.
            private void onParsed(ParseResult parseResult) {
                String text = parseResult.getText();
                postRecognisedText(text);
            }

            private void onParseFailed(Exception e) {
                postErrorToast(AppContext.getString(R.string.data_parse_failed));
            }

            @Override
            public void run() {
                // Parsing runs on the executor. Its listeners post results back to the main
                // handler. An IOException is printed and reported, which also closes the loading
                // dialog opened by the caller.
                try {
                    Uri uri = UriUtils.parseUri(picUrl);
                    DocumentFile inputSource = DocumentFile.fromUri(AppContext.getAppContext(), uri);

                    // Parsing uses a default ParserConfig, and both listeners are attached to the
                    // returned task.
                    Task<ParseResult> task = TextParser.create(new ParserConfig.Builder().build()).parse(inputSource);

                    task.addOnSuccessListener(result -> onParsed(result));
                    task.addOnFailureListener(failure -> onParseFailed(failure));
                } catch (IOException e) {
                    e.printStackTrace();
                    postErrorToast(AppContext.getString(R.string.data_parse_failed));
                }
            }
        });
    }

    /**
     * Both post methods move the work to the main handler so they can be called from the executor
     * thread.
     */
    public final void postErrorToast(String errMsg) {
        AppContext.getMainHandler().post(() -> showErrorToast(errMsg));
    }

    /**
     * Opens the script editor with the recognised text.
     */
    public final void postRecognisedText(String text) {
        AppContext.getMainHandler().post(() -> finishScriptParse(text));
    }

    private void showErrorToast(String errMsg) {
        if (isAlive()) {
            getView().dismissLoading();
            getView().showMessage(errMsg);
        }
    }

    /**
     * Dismisses loading and then opens the editor, which checks the view's liveness itself.
     */
    private void finishScriptParse(String text) {
        if (isAlive()) {
            getView().dismissLoading();
        }
        openPlayScriptEditor(text);
    }

    /**
     * 打开稿件编辑器
     */
    public final void openPlayScriptEditor(String text) {
        // Sends the recognised text in the content extra along with the fixed values type 0 and
        // create 2.
        if (isAlive()) {
            Intent intent = new Intent();
            intent.putExtra("type", 0);
            intent.putExtra("content", text);
            intent.putExtra("create", 2);
            getView().startActivity(intent, EditPlayScriptContainerActivity.class);
        }
    }

    /**
     * The picked LocalMedia goes into the localMedia extra and type into the type extra;
     * MediaCompressPresenter.initCompress reads both.
     */
    public final void openMediaCompress(int type, LocalMedia media) {
        if (isAlive()) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.putExtra("localMedia", media);
            getView().startActivity(intent, MediaCompressActivity.class);
        }
    }

    /**
     * Stores the purpose and then requests permissions with a code per purpose: 1 for recognition
     * with image permissions, 3 and 4 for the compression flows with storage permissions. A grant
     * starts the picker, and a denial does nothing. An unknown purpose still overwrites obtainType
     * but requests nothing.
     */
    public void onLocalMediaObtainEvent(LocalMediaObtainEvent event) {
        if (permissionHelper != null) {
            obtainType = event.getObtain();
            String[] perms = null;
            int requestPermCode = -1;
            if (obtainType == LocalMediaObtainEvent.Obtain.PIC_TO_TEXT) {
                requestPermCode = 1;
                perms = PermissionConfig.imagePermissions;
            } else if (obtainType == LocalMediaObtainEvent.Obtain.VIDEO_COMPRESS) {
                requestPermCode = 3;
                perms = PermissionConfig.STORAGE_PERMISSIONS;
            } else if (obtainType == LocalMediaObtainEvent.Obtain.PIC_COMPRESS) {
                requestPermCode = 4;
                perms = PermissionConfig.STORAGE_PERMISSIONS;
            }
            if (perms != null) {
                permissionHelper.setRequest(requestPermCode, perms);
                permissionHelper.setCallback(new MediaPermissionHelper.PermissionCallback() {

                    @Override
                    public void onGranted(String... perms) {
                        MainPresenter.this.startMediaProcessing();
                    }

                    @Override
                    public void onDenied(String... perms) {

                    }
                });
                permissionHelper.requestPermissions();
            }
        }
    }

    public void onBackPressed() {
        // Two presses within 2000 ms exit. The first press sets backPressed and shows a toast; a
        // second press before resetBackPressed runs posts the close event, updates the launcher
        // icons and exits.
        if (backPressed) {
            //发送关闭事件
            EventBusHelper.postEvent(new OverlayCloseEvent());
            //用户双击返回,则关闭整个应用
            OemManager.getInstance().updateLauncherIcons(AppContext.getAppContext());
            ActivityStack.exitApp();
        } else {
            backPressed = true;
            if (isAlive()) getView().setResultCode(R.string.exit_toast);
            AppContext.getMainHandler().postDelayed(this::resetBackPressed, 2000);
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * These static methods forward to the instance methods for callers that hold a presenter
     * reference.
     */
    public static void handleMediaResult(MainPresenter presenter, List<LocalMedia> result) {
        presenter.handleSelectedMedia(result);
    }

    public static void postErrorToastFromTask(MainPresenter presenter, String errMsg) {
        presenter.postErrorToast(errMsg);
    }

    public static void postRecognisedTextFromTask(MainPresenter presenter, String text) {
        presenter.postRecognisedText(text);
    }

    /**
     * Stores the URL and returns the stored value, as setUpdateForced does for the flag.
     */
    public static String setDownloadUrl(MainPresenter presenter, String downloadUrl) {
        presenter.downloadUrl = downloadUrl;
        return presenter.downloadUrl;
    }

    public static boolean isUpdateForced(MainPresenter presenter) {
        return presenter.updateForced;
    }

    public static boolean setUpdateForced(MainPresenter presenter, boolean updateForced) {
        presenter.updateForced = updateForced;
        return presenter.updateForced;
    }

    public static void startUpdateCheck(MainPresenter presenter, Context context) {
        presenter.startUpdateCheck(context);
    }
    
}
