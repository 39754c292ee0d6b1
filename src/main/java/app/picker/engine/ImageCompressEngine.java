package app.picker.engine;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import c.a.a.a.k;
import c.a.a.a.m;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;
import com.beltatra.tici.media.MediaGetProcessor;

import h.a.a.h_2;

import java.io.File;
import java.util.ArrayList;

public class ImageCompressEngine implements CompressFileEngine {

    public static final String TAG = "d";
    public MediaGetProcessor.PictureOptions sizeSource;

    public ImageCompressEngine(MediaGetProcessor.PictureOptions sizeSource) {
        this.sizeSource = sizeSource;
    }

    /**
     * @return CMP目录
     */
    public final String getCompressDirectory() {
        // Creates the CMP folder under the path from m.b() if it is missing. The result ends with
        // a separator, so a file name can be appended directly.
        String rootPath = m.b();
        File FONTS = new File(rootPath, "CMP");
        if (!FONTS.exists()) {
            FONTS.mkdirs();
        }
        return FONTS.getAbsolutePath() + File.separator;
    }



    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        k.i(TAG, "图片压缩 Start");
        // 200 is used only when there are no options. A configured byte limit above
        // Integer.MAX_VALUE wraps when cast to int.
        int maxSize = 200; //默认200

        if (sizeSource!=null){
            long maxByteSize = sizeSource.getMaxByteSize();
            maxSize = (int)maxByteSize;
        }

        h.a.a.e_2.b_2 build = h.a.a.e_2.k(context);
        build.r(source);
        build.m(maxSize);
        build.u(getCompressDirectory());
        // Only paths that PictureMimeType reports as images and that are not http addresses pass
        // this filter.
        build.l(path -> PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path));
        build.t(path -> {
            String postfix = ".jpg";
            // Keeps the source's last extension, dot included. "a.png" gives "CMP_<time>.png"; a
            // path with no dot gets ".jpg".
            int indexOf = path.lastIndexOf(".");
            if (indexOf != -1) {
                postfix = path.substring(indexOf);
            }
            return DateUtils.getCreateFileName("CMP_") + postfix;
        });
        build.s(new h_2() {
            @Override
            public void onStart() {
            }

            @Override
            public void b(String key, File file) {
                k.i(TAG, "图片压缩 onSuccess = " + key + " | " + file.getAbsolutePath());
                // A file that exists is reported by its absolute path; otherwise the key is
                // reported with null. That lets the listener tell failure apart per item.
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
            public void a(String key, Throwable e) {
                // A failed item is still reported, with a null path, so the listener hears back
                // about every key.
                if (call != null) {
                    call.onCallback(key, null);
                }
            }
        });
        build.n();
    }
}
