/*
 * Every member except matchShareLink reports through a callback argument. Most use ResultCallback
 * with a String on failure, while fetchCodeMap and fetchVideoTextRead carry a Map<String, Object>
 * on failure and downloadVideo uses ApiClient.DownloadCallback instead.
 */
package app.api.callback;

import android.content.Context;

import app.api.core.ResultCallback;
import app.network.api.ApiClient.DownloadCallback;

import com.beltatra.tici.module.bean.KSShortLinkDetail;
import com.beltatra.tici.module.bean.KSVideoDetail;
import com.beltatra.tici.module.bean.ValidLinkDetail;
import com.beltatra.tici.module.bean.VideoTextReadBean;
import com.beltatra.tici.module.bean.XGVideoDetail;
import com.beltatra.tici.module.bean.XHSVideoDetail;

import java.util.Map;

/**
 * Share-link, video detail, download, audio-to-text and quota lookups for the short-video tools.
 */
public interface VideoLinkCallback {
    void extractTextAsync(String filePath, String extraParams, ResultCallback<String, String> callback);
    void recognizeAudioFileAsync(String fileName, ResultCallback<String, String> callback);
    void addUserCount(String userId, String channel, int count, ResultCallback<String, String> callback);
    /**
     * Failure here carries a Map<String, Object> rather than a message string.
     */
    void fetchCodeMap(String userId, String channel, int count, ResultCallback<String, Map<String, Object>> callback);
    void fetchSysConfig(String key, String CACHE_KEY, ResultCallback<String, String> callback);
    /**
     * Delivers a parsed VideoTextReadBean on success, with a map on failure.
     */
    void fetchVideoTextRead(String userId, String channel, String videoId, String text, ResultCallback<VideoTextReadBean, Map<String, Object>> callback);
    void fetchTextResponse(String userId, String token, String videoId, String videoTitle, String videoText, int pageCount, ResultCallback<String, String> callback);
    void resolveRedirectUrl(String redirectUrl, String userAgent, ResultCallback<String, String> callback);
    void resolveRedirectLocation(String redirectUrl, ResultCallback<String, String> callback);
    void fetchRedirectTarget(String redirectUrl, ResultCallback<String, String> callback);
    void fetchShareUrl(String shareUrl, ResultCallback<String, String> callback);
    void fetchDouyinDetail(String shareUrl, String userAgent, boolean isAutoDownload, ResultCallback<String, String> callback);
    void fetchKsShortLink(String shareUrl, ResultCallback<KSShortLinkDetail, String> callback);
    void fetchKsVideoDetail(String shareUrl, String csyns, ResultCallback<KSVideoDetail, String> callback);
    /**
     * Takes a cookie string and two flags, and delivers a parsed XGVideoDetail.
     */
    void fetchXgVideoDetail(String shareUrl, String videoId, String xgCookie, boolean isAutoDownload, boolean isMaxVideo, ResultCallback<XGVideoDetail, String> callback);
    void fetchXhsVideoDetail(String shareUrl, String videoId, boolean isAutoDownload, ResultCallback<XHSVideoDetail, String> callback);
    /**
     * Reports through ApiClient.DownloadCallback instead of a ResultCallback, and needs a Context.
     */
    void downloadVideo(Context context, String videoUrl, String videoPath, String videoId, boolean isAutoDownload, DownloadCallback callback);
    /**
     * The only synchronous member: it returns a ValidLinkDetail for the given text directly.
     */
    ValidLinkDetail matchShareLink(String shareText);
}
