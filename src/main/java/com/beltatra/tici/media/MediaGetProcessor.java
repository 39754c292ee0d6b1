/*
 * Drives a picture-selector library so the user can pick images or videos from the gallery, or
 * preview a list of media, and hands the outcome to a caller-supplied callback. The constructor
 * registers an activity-result launcher and a lifecycle observer on the host activity. openGallery
 * or openPreview then stores the given MediaGetConfig, builds the selector from whichever host
 * reference is still held, and launches it. A gallery result comes back through the launcher to
 * onActivityResult, which fills in missing sizes, logs each item and posts the callback to the
 * main handler, or reports a cancel. The stored config links each launch to its later result, and
 * onDestroy drops the host references so any later launch does nothing.
 */
package com.beltatra.tici.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.media.util.AppContext;
import app.log.util.Logger;
import app.picker.engine.GlideImageEngine;
import app.picker.engine.ImageCompressEngine;
import app.picker.engine.SandboxUriTransformEngine;

import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.utils.MediaUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体获取器
 */
public class MediaGetProcessor implements LifecycleObserver {
    /**
     * Log tag used by every Logger call in this class.
     */
    public static final String TAG = MediaGetProcessor.class.getSimpleName();
    /**
     * Held weakly so this object does not keep a destroyed host alive; it is checked only after
     * the activity reference and is cleared in onDestroy.
     */
    public @Nullable
    WeakReference<Fragment> fragmentRef;
    /**
     * Set by the constructor and cleared in onDestroy; openGallery and openPreview try it first
     * and return without launching once it is null or its activity has been collected.
     */
    public @Nullable
    WeakReference<FragmentActivity> activityRef;
    /**
     * Created in the constructor through registerForActivityResult; openGallery passes it to
     * forResult so the selector's result reaches onActivityResult.
     */
    public ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Config of the most recent openGallery or openPreview call; onActivityResult reads its
     * callback, so a newer launch replaces the receiver of any result still pending.
     */
    public @Nullable
    MediaGetConfig config;

    /**
     * onResult is reached through a post to the main handler, and onCancel always receives an
     * empty message from onActivityResult.
     */
    public interface ResultCallback {
        void onResult(List<LocalMedia> result);

        void onCancel(@NonNull String msg);
    }

    /**
     * Receives delete and long-press actions from the preview screen; it is attached through
     * PreviewOptions.previewListener.
     */
    public interface PreviewListener {

        void onPreviewDelete(int position);

        void onLongPressDownload(LocalMedia media);


    }

    /**
     * Mutable settings for one launch, built with chained setters that each return this.
     */
    public static class MediaGetConfig {
        public boolean displayCamera;

        /**
         * Defaults to IMAGE, which toSelectMimeType maps to the image-only selector type.
         */
        public MediaConstants.MIME_TYPE mimeType = MediaConstants.MIME_TYPE.IMAGE;

        public ResultCallback callback;

        public PictureOptions pictureOptions;

        public PreviewOptions previewOptions;
        /**
         * When true, openGallery builds an ImageCompressEngine from pictureOptions; when false, no
         * compress engine is set.
         */
        public boolean compressEnabled = true;

        public VideoOptions videoOptions;

        /**
         * Final list: openGallery passes it as the pre-selected items and openPreview as the list
         * to show. addSelectedMedia appends to it, so repeated calls keep earlier entries and any
         * duplicates.
         */
        public final ArrayList<LocalMedia> selectedMedia = new ArrayList<>();

        /**
         * The static accessors here read fields directly, so passing a null config throws
         * NullPointerException.
         */
        public static boolean isCompressEnabled(MediaGetConfig config) {
            return config.compressEnabled;
        }

        public static PictureOptions peekPictureOptions(MediaGetConfig config) {
            return config.pictureOptions;
        }

        public static boolean isDisplayCamera2(MediaGetConfig config) {
            return config.displayCamera;
        }

        public MediaGetConfig setCompressEnabled(boolean compressEnabled) {
            this.compressEnabled = compressEnabled;
            return this;
        }

        public MediaGetConfig setDisplayCamera(boolean displayCamera) {
            this.displayCamera = displayCamera;
            return this;
        }

        public MediaGetConfig setCallback(ResultCallback callback) {
            this.callback = callback;
            return this;
        }

        public MediaGetConfig setMimeType(MediaConstants.MIME_TYPE mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public MediaGetConfig setPictureOptions(PictureOptions pictureOptions) {
            this.pictureOptions = pictureOptions;
            return this;
        }

        public MediaGetConfig setPreviewOptions(PreviewOptions previewOptions) {
            this.previewOptions = previewOptions;
            return this;
        }

        public MediaGetConfig setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public ArrayList<LocalMedia> getSelectedMedia() {
            return selectedMedia;
        }

        /**
         * Appends rather than replaces; a null list makes addAll throw.
         */
        public MediaGetConfig addSelectedMedia(List<LocalMedia> selectedMedia) {
            this.selectedMedia.addAll(selectedMedia);
            return this;
        }

        public MediaGetConfig setFlagIgnored(boolean b) {
            return this;
        }

        public ResultCallback getCallback() {
            return callback;
        }

        public MediaConstants.MIME_TYPE getMimeType() {
            return mimeType;
        }

        public PictureOptions getPictureOptions() {
            return pictureOptions;
        }

        public PreviewOptions getPreviewOptions() {
            return previewOptions;
        }

        public VideoOptions getVideoOptions() {
            return videoOptions;
        }
    }

    /**
     * Image limits for the gallery; maxCount becomes the maximum image selection, and the whole
     * object is handed to ImageCompressEngine when compression is on.
     */
    public static class PictureOptions {
        public int outX;
        public int outY;
        public int aspectX;

        public void setAspectX(int aspectX) {
            this.aspectX = aspectX;
        }

        public void setAspectY(int aspectY) {
            this.aspectY = aspectY;
        }

        public int aspectY;
        public long maxByteSize;
        public int maxPx;
        /**
         * Passed unchanged as the maximum image count; with 0 or 1 the directReturn value logged
         * by openGallery is true.
         */
        public int maxCount;


        public void setMaxByteSize(long maxByteSize) {
            this.maxByteSize = maxByteSize;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        public void setMaxPx(int maxPx) {
            this.maxPx = maxPx;
        }

        public static int getMaxCount(PictureOptions pictureOptions) {
            return pictureOptions.maxCount;
        }

        public long getMaxByteSize() {
            return maxByteSize;
        }

        @Override
        public String toString() {
            return "PictureOptions{" +
                    "aspectX=" + aspectX +
                    ", aspectY=" + aspectY +
                    ", outX=" + outX +
                    ", outY=" + outY +
                    ", maxByteSize=" + maxByteSize +
                    ", maxPx=" + maxPx +
                    ", maxCount=" + maxCount +
                    '}';
        }
    }

    /**
     * Preview settings; when openPreview gets no PreviewOptions, every flag reads false and the
     * preview opens at position 0.
     */
    public static class PreviewOptions {
        public boolean isDelete;

        public boolean isDownload;

        public boolean isLongPressDownload;

        /**
         * Index into selectedMedia at which the preview starts.
         */
        public int position;

        public PreviewListener previewListener;

        public static int getPosition(PreviewOptions previewOptions) {
            return previewOptions.position;
        }

        public static boolean isDelete(PreviewOptions previewOptions) {
            return previewOptions.isDelete;
        }

        public static boolean isDownload(PreviewOptions previewOptions) {
            return previewOptions.isDownload;
        }

        public static boolean isLongPressDownload(PreviewOptions previewOptions) {
            return previewOptions.isLongPressDownload;
        }

        public PreviewOptions setDelete(boolean delete) {
            isDelete = delete;
            return this;
        }

        public PreviewOptions setDownload(boolean download) {
            isDownload = download;
            return this;
        }

        public PreviewOptions setLongPressDownload(boolean longPressDownload) {
            isLongPressDownload = longPressDownload;
            return this;
        }

        public PreviewOptions setPosition(int position) {
            this.position = position;
            return this;
        }

        @Override
        public String toString() {
            return "PreviewOptions{" +
                    "isDelete=" + isDelete +
                    ", position=" + position +
                    ", isDownload=" + isDownload +
                    ", onPreviewEventListener=" + previewListener +
                    '}';
        }
    }

    /**
     * Video limits; without this object openGallery allows 1 video and a 60-second recording.
     */
    public static class VideoOptions {
        /**
         * Seconds, passed as the maximum recording length.
         */
        public int maxDuration;

        public int maxCount;

        public static int getMaxDuration(VideoOptions videoOptions) {
            return videoOptions.maxDuration;
        }

        public static int getMaxCount(VideoOptions videoOptions) {
            return videoOptions.maxCount;
        }

        public void setMaxCount(int maxSelect) {
            this.maxCount = maxSelect;
        }

        public void setMaxDuration(int maxDuration) {
            this.maxDuration = maxDuration;
        }

        @Override
        public String toString() {
            return "VideoOptions{" +
                    "maxDuration=" + maxDuration +
                    ", maxCount=" + maxCount +
                    '}';
        }
    }


    /**
     * Registering for activity results is only allowed before the activity reaches STARTED in
     * AndroidX, so this object must be created in onCreate or earlier.
     */
    public MediaGetProcessor(@NonNull FragmentActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        // 注册 LifecycleObserver的Activity生命周期感知
        observeLifecycle(activity);
        // 注册ActivityResultLauncher
        registerResultLauncher(activity);
    }


    /**
     * Does nothing when no config or no callback has been set.
     */
    private void notifyResult(ArrayList<LocalMedia> result) {
        if (config != null) {
            ResultCallback callback = config.getCallback();
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * Runs for each gallery result. Items whose width or height is 0 have both dimensions
     * re-measured from their path according to mime type, while other types keep the zeros. The
     * paths, flags and sizes of each item are logged. The same list, with sizes changed in place,
     * is handed to the callback through a post to the main handler, so the callback runs later on
     * that handler rather than inside this call.
     */
    public final void handleSelectedMedia(ArrayList<LocalMedia> result) {
        for (LocalMedia media : result) {
            // Either zero triggers the measurement: an image reported as 0x1080 has both width and
            // height replaced by the measured values.
            if (media.getWidth() == 0 || media.getHeight() == 0) {
                // 如果原始宽高为0则判断是什么类型的媒体文件
                if (PictureMimeType.isHasImage(media.getMimeType())) {
                    // 如果是图片，获取图片的宽高
                    MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(PictureAppMaster.getInstance().getAppContext(), media.getPath());
                    media.setWidth(imageExtraInfo.getWidth());
                    media.setHeight(imageExtraInfo.getHeight());
                } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                    // 如果是视频，获取视频的宽高
                    MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(PictureAppMaster.getInstance().getAppContext(), media.getPath());
                    media.setWidth(videoExtraInfo.getWidth());
                    media.setHeight(videoExtraInfo.getHeight());
                }
            }

            Logger.infoLong(TAG, "文件名getFileName: " + media.getFileName());

            Logger.infoLong(TAG, "是否压缩isCompressed:" + media.isCompressed());
            Logger.infoLong(TAG, "压缩getCompressPath:" + media.getCompressPath());
            Logger.infoLong(TAG, "原图getPath:" + media.getPath());
            Logger.infoLong(TAG, "绝对路径getRealPath:" + media.getRealPath());

            Logger.infoLong(TAG, "是否裁剪isCut:" + media.isCut());
            Logger.infoLong(TAG, "裁剪getCutPath:" + media.getCutPath());

            Logger.infoLong(TAG, "是否开启原图isOriginal:" + media.isOriginal());
            Logger.infoLong(TAG, "原图路径getOriginalPath:" + media.getOriginalPath());

            Logger.infoLong(TAG, "沙盒路径getSandboxPath:" + media.getSandboxPath());

            Logger.infoLong(TAG, "原始宽高: " + media.getWidth() + "x" + media.getHeight());
            Logger.infoLong(TAG, "裁剪宽高: " + media.getCropImageWidth() + "x" + media.getCropImageHeight());

            Logger.infoLong(TAG, "文件大小getSize: " + media.getSize());

            Logger.infoLong(TAG, "视频缩略图getVideoThumbnailPath: " + media.getVideoThumbnailPath());

        }
        // The list is captured by the posted lambda and is read by notifyResult only when the
        // handler runs it.
        AppContext.getMainHandler().post(() -> notifyResult(result));
    }

    /**
     * Builds a fresh default style with no window animation for each launch.
     */
    public final PictureSelectorStyle buildStyle() {
        PictureSelectorStyle style = new PictureSelectorStyle();
        style.setWindowAnimationStyle(null);
        return style;
    }

    /**
     * 打开图片选择器
     */
    public void openGallery(@NonNull MediaGetConfig config) {
        this.config = config;

        // 判断 activity/fragment，初始化 PictureSelector
        PictureSelector picture_selector = null;
        // The activity is preferred over the fragment; once onDestroy has cleared both, the method
        // returns early and no callback ever fires.
        if (isActivityAlive()) {
            picture_selector = PictureSelector.create(activityRef.get());
        } else if (isFragmentAlive()) {
            picture_selector = PictureSelector.create(fragmentRef.get());
        } else {
            return;
        }

        PictureOptions pictureOptions = config.getPictureOptions();

        VideoOptions videoOptions = config.getVideoOptions();

        // True when there are no picture options or when maxCount is 0 or 1; for example, maxCount
        // 3 gives false.
        boolean directReturn = pictureOptions == null || PictureOptions.getMaxCount(pictureOptions) <= 1;
        // In the chain below, the image count falls back to 1 and the video count and recording
        // limit fall back to 1 and 60 when their options are null. The compress engine receives
        // pictureOptions even when that is null, and forResult sends the outcome through
        // resultLauncher to onActivityResult.
        Logger.debugLong(TAG, "directReturn = " + directReturn);
        // 配置选择器
        picture_selector.openGallery(toSelectMimeType(config.getMimeType()))
                .setSelectorUIStyle(buildStyle())
                .setImageEngine(GlideImageEngine.getInstance())
                .setCompressEngine(MediaGetConfig.isCompressEnabled(config)
                        ? new ImageCompressEngine(MediaGetConfig.peekPictureOptions(config))
                        : null)
                .setSandboxFileEngine(new SandboxUriTransformEngine())
                .isPageSyncAlbumCount(true)  // 同步已选数量
                .isSyncCover(true)  // 是否同步封面
                .isDisplayTimeAxis(true)  // 显示时间轴
                .isOriginalControl(false)  // 是否显示原图控制按钮
                .isDisplayCamera(MediaGetConfig.isDisplayCamera2(config))  // 是否显示拍照按钮
                .setCameraImageFormat(".jpg")  // 拍照保存图片格式后缀
                .setCameraImageFormatForQ("image/jpeg")  // Android Q 拍照图片格式
                .setCameraVideoFormat(".mp4")  // 拍照保存视频格式后缀
                .setCameraVideoFormatForQ("video/mp4")  // Android Q 拍照视频格式
                .setSkipCropMimeType(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP())  // 过滤不裁剪格式
                .isFastSlidingSelect(true)  // 快速滑动选择
                .isWithSelectVideoImage(false)  // 是否同时支持选择视频和图片
                .isPreviewFullScreenMode(true)  // 预览全屏显示
                .isVideoPauseResumePlay(true)  // 预览视频支持暂停或继续播放
                .isPreviewZoomEffect(true)  // 预览支持缩放效果
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isPreviewAudio(true)
                .isMaxSelectEnabledMask(true)  // 达到最大选择数量时是否显示遮罩层
                .isDirectReturnSingle(false)  // 是否单选模式直接返回
                .setMaxSelectNum(pictureOptions != null ? PictureOptions.getMaxCount(pictureOptions) : 1)  // 最大图片选择数
                .setFilterMaxFileSize(500 * 1024)
                .setMaxVideoSelectNum(videoOptions != null ? VideoOptions.getMaxCount(videoOptions) : 1)  // 视频最大选择数
                .setRecordVideoMaxSecond(videoOptions != null ? VideoOptions.getMaxDuration(videoOptions) : 60)  // 设置视频录像最大时长(秒)
                .setRecyclerAnimationMode(-1)  // 设置RecyclerView预览动画效果
                .isGif(false)  // 是否显示gif
                .setSelectedData(config.getSelectedMedia())
                .forResult(resultLauncher);
    }


    /**
     * 打开预览 带操作
     */
    public void openPreview(@NonNull MediaGetConfig config) {
        // Stores config the same way openGallery does, but the preview is not started through
        // resultLauncher; its actions reach the caller only through the external listener below.
        this.config = config;
        PictureSelector picture_selector = null;
        if (isActivityAlive()) {
            picture_selector = PictureSelector.create(this.activityRef.get());
        } else if (isFragmentAlive()) {
            picture_selector = PictureSelector.create(this.fragmentRef.get());
        } else {
            return;
        }

        PreviewOptions previewOptions = config.getPreviewOptions();
        // Each option is read defensively, so a null PreviewOptions gives no delete, no download,
        // no long-press handling and position 0.
        boolean isDelete = previewOptions != null && PreviewOptions.isDelete(previewOptions);
        boolean isDownload = previewOptions != null && PreviewOptions.isDownload(previewOptions);
        boolean isLongPressDownload = previewOptions != null && PreviewOptions.isLongPressDownload(previewOptions);
        int position = previewOptions != null ? PreviewOptions.getPosition(previewOptions) : 0;
        PreviewListener listener = previewOptions != null ? previewOptions.previewListener : null;
        // The download button is hidden unless isDownload is set. The selected list is shown from
        // position, and isDelete controls the delete button.
        picture_selector.openPreview()  // 打开预览界面
                .setImageEngine(GlideImageEngine.getInstance())  // 设置图片加载引擎
                .setSelectorUIStyle(buildStyle())
                .isVideoPauseResumePlay(true)  // 预览视频支持暂停或继续播放
                .isPreviewFullScreenMode(true)  // 预览全屏显示
                .isHidePreviewDownload(!isDownload)  // 预览隐藏下载按钮
                .setExternalPreviewEventListener(new OnExternalPreviewEventListener() {
                    @Override
                    public void onPreviewDelete(int position) {
                        // 外部预览删除按钮回调
                        if (listener != null) {
                            listener.onPreviewDelete(position);
                        }
                    }

                    @Override
                    public boolean onLongPressDownload(Context context, LocalMedia media) {
                        // A long press is forwarded only when the option is on and a listener
                        // exists; false is returned in every case.
                        if (isLongPressDownload) {
                            if (listener != null) {
                                listener.onLongPressDownload(media);
                            }
                        }
                        return false;
                    }
                })
                .startActivityPreview(position, isDelete, config.getSelectedMedia());
    }

    /**
     * 将项目自定义的类型转换为 SelectMimeType 支持的媒体类型
     */
    public final int toSelectMimeType(MediaConstants.MIME_TYPE mimeType) {
        // IMAGE_VIDEO and any unlisted value map to the all-media type. Switching on a null enum
        // throws NullPointerException, so a mime type set to null fails here.
        switch (mimeType) {
            case IMAGE:
                return SelectMimeType.ofImage();
            case VIDEO:
                return SelectMimeType.ofVideo();
            case IMAGE_VIDEO:
                return SelectMimeType.ofAll();
            default:
                return SelectMimeType.ofAll();
        }
    }

    /**
     * RESULT_OK sends the list parsed from the intent to handleSelectedMedia, RESULT_CANCELED
     * calls onCancel with an empty message, and any other code or a null result is ignored.
     */
    public final void onActivityResult(ActivityResult activityResult) {
        if (activityResult != null) {
            if (activityResult.getResultCode() == Activity.RESULT_OK) {
                handleSelectedMedia(PictureSelector.obtainSelectorList(activityResult.getData()));
            } else if (activityResult.getResultCode() == Activity.RESULT_CANCELED) {
                Logger.infoLong(TAG, "onActivityResult PictureSelector Cancel");
                if (this.config != null) {
                    ResultCallback callback = this.config.getCallback();
                    if (callback != null) {
                        callback.onCancel("");
                    }
                }
            }
        }
    }

    /**
     * Lets the ON_DESTROY handler below run when the activity is destroyed.
     */
    public final void observeLifecycle(@NonNull FragmentActivity activity) {
        // 注册 LifecycleObserver的Activity生命周期感知
        activity.getLifecycle().addObserver(this);
    }

    /**
     * The anonymous callback delegates to the outer onActivityResult, which reads the config
     * stored by the last launch.
     */
    public final void registerResultLauncher(@NonNull FragmentActivity activity) {
        this.resultLauncher = activity.registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                            @Override
                            public void onActivityResult(ActivityResult result) {
                                MediaGetProcessor.this.onActivityResult(result);
                            }
                        }
                );
    }


    /**
     * Activity 是否仍然存在
     *
     * @return 状态
     */
    public boolean isActivityAlive() {
        // False when onDestroy has cleared the reference or the activity has been collected.
        if (activityRef != null && activityRef.get() != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFragmentAlive() {
        // Same check as for the activity; it matters only after the activity reference is gone.
        if (fragmentRef != null && fragmentRef.get() != null) {
            return true;
        } else {
            return false;
        }
    }


    // LifecycleObserver的Activity生命周期感知
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // After this, both alive checks return false, so openGallery and openPreview return early,
        // and the launcher is dropped.
        Logger.debugLong(TAG, "MediaGetProcessor销毁");
        // 清理 FragmentActivity 资源
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        // 清理 Fragment 资源
        if (fragmentRef != null) {
            fragmentRef.clear();
            fragmentRef = null;
        }

        // 清理 ActivityResultLauncher 资源
        resultLauncher = null;
    }

}
