/*
 * Compresses picked images with Luban into a CMP folder and reports each result to the picker's
 * key-value callback. The size threshold comes from the PictureOptions given to the constructor,
 * and 200 is used when those options are null. Remote URLs and non-image paths are filtered out.
 * Output files get a timestamped CMP_ name that keeps the source extension. A success reports the
 * compressed path, and an error or a missing output file reports null for that key.
 */
package app.picker.engine;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;
import com.beltatra.tici.media.MediaGetProcessor;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

import java.io.File;
import java.util.ArrayList;

public class ImageCompressEngine implements CompressFileEngine {

    public static final String TAG = "d";
    /**
     * Supplies the compression threshold; may be null.
     */
    public MediaGetProcessor.PictureOptions sizeSource;

    public ImageCompressEngine(MediaGetProcessor.PictureOptions sizeSource) {
        this.sizeSource = sizeSource;
    }

    /**
     * @return CMP目录
     */
    public final String getCompressDirectory() {
        // Creates the CMP folder under the path from PathUtils if it is missing. The result ends with
        // a separator, so a file name can be appended directly.
        String rootPath = PathUtils.getFilesPathExternalFirst();
        File FONTS = new File(rootPath, "CMP");
        if (!FONTS.exists()) {
            FONTS.mkdirs();
        }
        return FONTS.getAbsolutePath() + File.separator;
    }



    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        LogUtils.i(TAG, "图片压缩 Start");
        // Default threshold, used only when no options were supplied.
        int maxSize = 200; //默认200

        if (sizeSource!=null){
            long maxByteSize = sizeSource.getMaxByteSize();
            maxSize = (int)maxByteSize;
        }

        Luban.Builder build = Luban.with(context);
        build.load(source);
        // Luban leaves files no larger than this many kilobytes uncompressed.
        build.ignoreBy(maxSize);
        build.setTargetDir(getCompressDirectory());
        // Only local image paths are compressed; http URLs and non-image files are passed over.
        build.filter(path -> PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path));
        build.setRenameListener(path -> {
            String postfix = ".jpg";
            // Example: /a/b/photo.png keeps .png, while a path with no dot falls back to .jpg.
            int indexOf = path.lastIndexOf(".");
            if (indexOf != -1) {
                postfix = path.substring(indexOf);
            }
            return DateUtils.getCreateFileName("CMP_") + postfix;
        });
        build.setCompressListener(new OnNewCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String key, File file) {
                LogUtils.i(TAG, "图片压缩 onSuccess = " + key + " | " + file.getAbsolutePath());
                // An output file that does not exist is reported as null, not as a path.
                if (file.exists() && !TextUtils.isEmpty(file.getAbsolutePath())) {
                    if (call != null) {
                        call.onCallback(key, file.getAbsolutePath());
                    }
                } else {
                    if (call != null) {
                        call.onCallback(key, null);
                    }
                }
            }

            @Override
            public void onError(String key, Throwable e) {
                // A failure also reports null for its key, and the call is skipped when no
                // callback was given.
                if (call != null) {
                    call.onCallback(key, null);
                }
            }
        });
        // launch starts the work; results arrive later through the listener above.
        build.launch();
    }
}
