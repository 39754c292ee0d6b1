/*
 * Backs the compression screen. initCompress reads the LocalMedia and type put into the intent by
 * MainPresenter.openMediaCompress, then shows the title, path and original size. startCompress
 * opens the picker preview on that single item, so initCompress must run first to set both media
 * and mediaProcessor.
 */
package app.presenter;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import lib.math.MathUtils;
import app.api.core.WeakHolder;
import app.log.util.DecimalUtils;
import app.ui.contract.HintView;

import com.luck.picture.lib.entity.LocalMedia;
import com.beltatra.tici.R;
import com.beltatra.tici.media.MediaGetProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体压缩处理类
 */
public class MediaCompressPresenter extends WeakHolder<HintView> {

    public MediaGetProcessor mediaProcessor;//媒体选择框架

    //需要压缩的媒体数据
    public LocalMedia media;

    /**
     * A value of 1 selects image compression; any other value, including the default 0, is treated
     * as video.
     */
    public int compressType;//压缩类型

    /**
     * Opens the preview at position with delete, download and long-press download all disabled;
     * nothing happens without a processor.
     */
    public final void compressMedia(List<LocalMedia> medias, int position) {
        if (mediaProcessor != null) {
            MediaGetProcessor.PreviewOptions previewOptions = new MediaGetProcessor.PreviewOptions();
            previewOptions.setDelete(false);
            previewOptions.setDownload(false);
            previewOptions.setLongPressDownload(false);
            previewOptions.setPosition(position);
            MediaGetProcessor.MediaGetConfig config = new MediaGetProcessor.MediaGetConfig();
            config.addSelectedMedia(medias);
            config.setPreviewOptions(previewOptions);
            mediaProcessor.openPreview(config);
        }
    }

    public void initCompress(FragmentActivity fragmentActivity, Intent intent) {
        this.mediaProcessor = new MediaGetProcessor(fragmentActivity);
        this.media = intent.getParcelableExtra("localMedia");
        this.compressType = intent.getIntExtra("type", 0);
        if (isAlive()) {
            String url = media.getAvailablePath();
            if (compressType == 1) {//图片压缩
                getView().showHintRes(R.string.picture_compress);
                getView().showWarning(url);
            } else {//视频压缩
                getView().showHintRes(R.string.video_compress);
                getView().showWarning(url);
            }

            // Sizes above 1048576 bytes are shown in MB and the rest in KB. For example, 2097152
            // bytes gives 2 MB, while exactly 1048576 bytes is not greater and gives 1024 KB.
            long length = media.getSize();//压缩前
            String word;
            long space = 1024 * 1024;
            if (length > space) {//大于1M则需要转换
                String data = DecimalUtils.formatDouble(MathUtils.divide(length, 1024 * 1024));
                word = "压缩前：" + data + "MB";
            } else {
                String data = DecimalUtils.formatDouble(MathUtils.divide(length, 1024));
                word = "压缩前：" + data + "KB";
            }
            getView().showHint(word);
        }
    }

    /**
     * Wraps the single media item in a list and previews it from index 0.
     */
    public void startCompress() {
        List<LocalMedia> selectList = new ArrayList<>();
        selectList.add(media);
        compressMedia(selectList, 0);
    }
}
