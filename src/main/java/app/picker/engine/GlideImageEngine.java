/*
 * Image loader for the picture picker that sends each load through GlideApp, tied to the lifecycle
 * of the given context. One shared instance is handed out by getInstance using double-checked
 * locking. Each load method first checks the context with ActivityCompatHelper.assertValidRequest
 * and quietly drops the request if the check fails. The load variants differ only in sizing and
 * transforms: a full image, a 200x200 grid thumbnail, a small rounded album cover, and a load
 * capped by the caller. pauseRequests and resumeRequests pass straight through to Glide.
 */
package app.picker.engine;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.beltatra.tici.module.image.glide.module.GlideApp;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * 描述：图片加载引擎
 */
public class GlideImageEngine implements ImageEngine {

    /**
     * Shared instance, null until getInstance is first called.
     */
    public static GlideImageEngine instance;

    public static GlideImageEngine getInstance() {
        if (null == instance) {
            synchronized (GlideImageEngine.class) {
                // The second null check inside the lock stops two racing threads from each
                // creating an instance.
                if (null == instance) {
                    instance = new GlideImageEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片
     *
     * @param context   上下文
     * @param url       资源url
     * @param imageView 图片展示控件
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // dontAnimate drops Glide's default transition, so the image appears at once.
        GlideApp.with(context).load(url).dontAnimate().into(imageView);
    }

    /**
     * 加载图片列表图片
     *
     * @param context   上下文
     * @param url       资源url
     * @param imageView 图片展示控件
     */
    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Decodes at 200x200 and center-crops to fill the grid cell; the library placeholder shows
        // until the load completes.
        GlideApp.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    /**
     * 加载相册目录封面
     *
     * @param context   上下文
     * @param url       图片路径
     * @param imageView 图片控件
     */
    @Override
    public void loadAlbumCover(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Loads as a bitmap with a 180x180 target that sizeMultiplier 0.5 halves to about 90x90,
        // then center-crops and rounds the corners with an 8-pixel radius.
        GlideApp.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        // Unlike the load methods, pause and resume skip the context validity check.
        GlideApp.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        GlideApp.with(context).resumeRequests();
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // maxWidth and maxHeight cap the decoded size; no placeholder or transform is applied.
        GlideApp.with(context)
                .load(url)
                .override(maxWidth, maxHeight)
                .into(imageView);

    }


}
