package app.api.callback;

import android.content.Context;

import app.api.core.ResultCallback;
import app.network.api.DownloadCallback;

import com.beltatra.tici.module.bean.KSShortLinkDetail;
import com.beltatra.tici.module.bean.KSVideoDetail;
import com.beltatra.tici.module.bean.ValidLinkDetail;
import com.beltatra.tici.module.bean.VideoTextReadBean;
import com.beltatra.tici.module.bean.XGVideoDetail;
import com.beltatra.tici.module.bean.XHSVideoDetail;

import java.util.Map;

/**
 * Link, video, cover and text lookups for several sources. validateLink runs synchronously,
 * downloadVideo reports through a DownloadCallback, and readVideoText and fetchVideoStatus report
 * errors as maps.
 */
public interface VideoLinkCallback {
    void parseLink(String sid, String pid, int skip, ResultCallback<String, String> callback);
    void fetchShortLink(String shareUrl, ResultCallback<String, String> callback);
    void fetchVideoInfo(String token, String url, ResultCallback<String, String> callback);
    void fetchVideoDetail(String token, String jmKey, ResultCallback<String, String> callback);
    void fetchLinkInfo(String token, ResultCallback<String, String> callback);
    ValidLinkDetail validateLink(String text);
    void fetchXgVideo(String rc, String uid, String jmKey, boolean track, boolean share, ResultCallback<XGVideoDetail, String> callback);
    void fetchKsShortLink(String token, ResultCallback<KSShortLinkDetail, String> callback);
    void fetchXhsVideo(String authCode, String extraId, boolean debug, ResultCallback<XHSVideoDetail, String> callback);
    void readVideoText(String token, String id, String remark, String delta, ResultCallback<VideoTextReadBean, Map<String, Object>> callback);
    void fetchKsVideo(String fileHash, String gpuCapability, ResultCallback<KSVideoDetail, String> callback);
    void fetchVideoStatus(String token, String jmKey, int page, ResultCallback<String, Map<String, Object>> callback);
    void fetchCover(String token, ResultCallback<String, String> callback);
    void download(String token, String fileHash, String gpuCapability, String stats, String bucket, int sceneType, ResultCallback<String, String> callback);
    void fetchTitle(String token, String adpId, ResultCallback<String, String> callback);
    void fetchAuthor(String token, ResultCallback<String, String> callback);
    void downloadVideo(Context context, String seal, String jmKey, String text, boolean compress, DownloadCallback callback);
    void fetchDescription(String token, String seal, boolean showAll, ResultCallback<String, String> callback);
}
