/*
 * Sets the app-wide default Glide request options: decode to ARGB_8888, cache on disk with
 * DiskCacheStrategy.ALL, keep the memory cache in use and load at high priority. Single requests
 * can still override these defaults.
 */
package com.beltatra.tici.module.image.glide.module;

import android.content.Context;

import androidx.annotation.NonNull;

import app.log.util.Logger;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@GlideModule
public class ImageQualityGlideModule extends AppGlideModule {
    public static final String TAG = "ImageQualityGlideModule";

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        Logger.debugLong(TAG, "\u8bbe\u7f6eARGB_8888\u56fe\u7247\u8d28\u91cf");
        // disallowHardwareConfig stops Glide from choosing hardware bitmaps, so decoded bitmaps
        // stay in ordinary memory where their pixels can be read and drawn to a software canvas.
        RequestOptions requestOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .disallowHardwareConfig().skipMemoryCache(false).priority(Priority.HIGH);
        builder.setDefaultRequestOptions(requestOptions);
    }
}
