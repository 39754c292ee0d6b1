/*
 * Turns a pasted share link or a video picked from the gallery into either a saved video or an
 * extracted text script, and reports progress and errors to a weakly held ChooserView. A link is
 * classified by matchShareLink and then resolved through redirect and detail requests for its
 * source. Every link path ends in dispatchPlayUrl, which branches on the actionType set by
 * initFromIntent: 0 checks storage permission and downloads, and 1 downloads to a cache file and
 * runs text extraction. The fields sourceType, mediaId, referer, playUrl and sourceUrl are shared
 * by all the callbacks, and each step overwrites them, so every later step reads what the step
 * before it stored. For text, requestVideoText first asks the server for stored text by mediaId,
 * and only its onError branch falls back to the full download-and-recognize pipeline.
 */
package app.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.media.util.FileUtils;
import lib.permission.PermissionHelper;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.account.UserSession;
import app.api.callback.VideoLinkCallback;
import app.api.impl.VideoParser;
import app.cache.PermissionConfig;
import app.log.util.ClipboardUtils;
import app.log.util.Logger;
import app.log.util.RegexUtils;
import app.media.util.AppContext;
import app.network.api.ApiClient;
import app.ui.contract.ChooserView;
import app.concurrent.TaskExecutor;

import com.luck.picture.lib.entity.LocalMedia;
import com.beltatra.tici.R;
import com.beltatra.tici.media.MediaConstants;
import com.beltatra.tici.media.MediaGetProcessor;
import com.beltatra.tici.media.MediaPermissionHelper;
import com.beltatra.tici.module.bean.KSShortLinkDetail;
import com.beltatra.tici.module.bean.KSVideoDetail;
import com.beltatra.tici.module.bean.ValidLinkDetail;
import com.beltatra.tici.module.bean.VideoTextReadBean;
import com.beltatra.tici.module.bean.XGVideoDetail;
import com.beltatra.tici.module.bean.XHSVideoDetail;
import com.beltatra.tici.module.view.impl.EditPlayScriptContainerActivity;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

/**
 * Each view access is guarded by isAlive() from WeakHolder, so any callback that arrives after the
 * view is gone skips its UI work but may still start the next network step.
 */
public class VideoParsePresenter extends WeakHolder<ChooserView> {

    private static final String TAG = "s1";

    /**
     * One parser instance performs every network, download, recognition and record call made here,
     * so it is the only component outside the view that this presenter calls into.
     */
    private VideoLinkCallback textReader = new VideoParser();
    private String selectedImagePath;
    /**
     * Stays -1 until initFromIntent reads the "type" extra. Only 0 (save) and 1 (text) lead
     * anywhere; with any other value, dispatchPlayUrl and the link handlers store their fields and
     * then stop.
     */
    private int actionType = -1;
    /**
     * Set to 0 by handleVideoUrl, 1 by applyKsVideoDetail, 2 by handleSelectedMedia, 3 by
     * resolveXiguaLink/applyXgVideoDetail and 4 by handleXhsNoteUrl/applyXhsVideoDetail.
     * retryAfterFailure, fetchPlayAddress and the download retry logic branch on it.
     */
    private int sourceType = -1;
    /**
     * Key sent to the server for lookups and records. It is a bare id for source 0, "K", "X" or
     * "XHS" plus an id for sources 1, 3 and 4, and the file MD5 for picked media.
     * fetchXgVideoDetail and fetchXhsVideoDetail strip the prefix again before calling the parser.
     */
    private String mediaId;
    private String referer;
    private String playUrl;
    private String sourceUrl;
    /**
     * Copied from the video detail; only retryAfterFailure reads it, and only for sourceType 1,
     * against a five-minute limit.
     */
    private long durationMs;
    /**
     * Download result saved by extractVideoText; pendingFilePath below holds the path produced by
     * extractTextAsync. deleteTempFiles removes both files and clears both fields.
     */
    private String cachedFilePath;
    /**
     * Remembers that the settings screen was opened for the storage request, so
     * onSettingsActivityResult knows to check again.
     */
    private int pendingRequestCode;
    private String pendingFilePath;
    /**
     * Both detail objects are kept so that a failed download can flip their retry flag and reapply
     * them once with the backup URL.
     */
    private XGVideoDetail xgVideoDetail;
    private XHSVideoDetail xhsVideoDetail;
    /**
     * Created only when initFromIntent sees actionType 1; otherwise it stays null, and
     * requestMediaPermissions and startMediaPick return without doing anything.
     */
    private MediaPermissionHelper permissionHelper;
    private MediaGetProcessor mediaProcessor;

    /**
     * Deletes both temporary files, if their paths are set, and clears each path even when the
     * file is already gone, so a second call does nothing. Any exception is printed and swallowed,
     * so a cleanup failure never reaches the view.
     */
    private void deleteTempFiles() {
        try {
            if (!TextUtils.isEmpty(cachedFilePath)) {
                File file = new File(cachedFilePath);
                if (file.exists()) {
                    file.delete();
                }

                cachedFilePath = null;
            }

            if (!TextUtils.isEmpty(pendingFilePath)) {
                File file = new File(pendingFilePath);
                if (file.exists()) {
                    file.delete();
                }

                pendingFilePath = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All the recognition outcomes use this instead of deleteTempFiles, so the deletion runs
     * through TaskExecutor's shared instance rather than inside the callback.
     */
    private void deleteTempFilesAsync() {
        TaskExecutor.getInstance().execute(this::deleteTempFiles);
    }

    /**
     * Asks the server whether text is already stored for mediaId. A stored result opens the editor
     * straight away; onFailure shows the message and stops; onError passes the error map to
     * retryAfterFailure, which starts the per-source extraction.
     */
    private void requestVideoText() {
        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();
        textReader.fetchVideoTextRead(userId, pass, "id", mediaId, new ResultCallback<VideoTextReadBean, Map<String, Object>>() {
            @Override
            public void onSuccess(VideoTextReadBean result) {
                // The editor is opened before loading is hidden. A null result opens nothing, but
                // the loading indicator is still hidden.
                applyVideoText(result);
                if (isAlive()) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onFailure(String errorMessage, Exception e) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }
            }

            @Override
            public void onError(Map<String, Object> errorData) {
                retryAfterFailure(errorData);
            }
        });
    }

    /**
     * Reads "tips" and "code" from the error map. Codes 400, 401 and 402 end in a dialog; any
     * other code restarts the source path. If "code" is missing, or is not an Integer so the cast
     * throws, code stays 0 and counts as a retry. In that case tips keeps whatever was read before
     * the exception.
     */
    private void retryAfterFailure(Map<String, Object> data) {
        String tips = "";
        int code = 0;

        try {
            tips = (String) data.get("tips");
            Object codeObj = data.get("code");
            if (codeObj != null) {
                code = (int) codeObj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: code 500 with sourceType 3 calls fetchXgVideoDetail, while code 401 shows the
        // update dialog and does no network work.
        if (code != 400 && code != 401 && code != 402) {
            if (sourceType == 0) {
                // Source 0 fetches the detail again, this time with fromMobileReferer true;
                // fetchPlayAddress passes false.
                fetchPlayAddressOnly(mediaId, referer, false, true);
                return;
            }

            if (sourceType == 1) {
                // 5 * 60 * 1000 = 300000, so a duration of 360000 is rejected with the exceed tip,
                // and 240000 goes on to dispatchPlayUrl with the playUrl already set by
                // applyKsVideoDetail.
                if (durationMs > 5 * 60 * 1000) {
                    String tipsMsg = AppContext.getString(com.beltatra.tici.R.string.video_duration_exceed_tips);
                    if (isAlive()) {
                        getView().hideLoading();
                        getView().showMessage(tipsMsg);
                    }

                    return;
                }

                dispatchPlayUrl(playUrl);
                return;
            }

            if (sourceType == 2) {
                // Picked media needs no download, so the chosen file goes straight to recognition.
                recognizeImageText(selectedImagePath);
                return;
            }

            if (sourceType == 3) {
                // Passes mobileVideo true and retrySafeMode false, the reverse of the flags used
                // by fetchPlayAddress for the same source.
                fetchXgVideoDetail(sourceUrl, mediaId, referer, true, false);
                return;
            }

            if (sourceType == 4) {
                fetchXhsVideoDetail(sourceUrl, mediaId, true);
                return;
            }
        } else {
            if (isAlive()) {
                getView().hideLoading();
                String title = AppContext.getString(com.beltatra.tici.R.string.remind);
                // 400 gets cancel plus to_receive, 401 gets cancel plus to_update, and 402 passes
                // -1 for the negative button, showing only i_know.
                if (code == 400) {
                    getView().showDialog(title, tips, R.string.cancel, com.beltatra.tici.R.string.to_receive);
                } else if (code == 401) {
                    getView().showDialog(title, tips, R.string.cancel, com.beltatra.tici.R.string.to_update);
                } else {
                    getView().showDialog(title, tips, -1, com.beltatra.tici.R.string.i_know);
                }
            }

        }
    }

    /**
     * Text path download: calls the parser's downloadVideo with true, where downloadVideo below
     * passes false. On completion the path is stored in cachedFilePath before recognition starts,
     * so the cleanup after recognition can remove it.
     */
    private void extractVideoText() {
        if (isAlive()) {
            getView().showProgress(com.beltatra.tici.R.string.in_the_extract);
        }

        textReader.downloadVideo(AppContext.getAppContext(), mediaId, playUrl, referer, true, new ApiClient.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                Logger.debugLong(TAG, "内部-下载进度 = " + progress);
                // MessageFormat puts progress into placeholder {0} of the template; for example,
                // progress 42 yields the template text with 42 in that slot.
                String tips = MessageFormat.format(AppContext.getString(com.beltatra.tici.R.string.video_to_text_schedule_template), progress);
                if (isAlive()) {
                    getView().updateProgress(tips);
                }
            }

            @Override
            public void onComplete(String savedPath) {
                Logger.debugLong(TAG, "内部-下载成功 = " + savedPath);
                cachedFilePath = savedPath;
                recognizeImageText(savedPath);
            }

            @Override
            public void onDownloadFailed(String errorMessage) {
                Logger.debugLong(TAG, "内部-下载失败 = " + errorMessage);
                // 主地址失败时改用备用地址重试一次
                if (sourceType == 3) {
                    // The retry flag is set on the stored detail before it is reapplied.
                    // applyXgVideoDetail then picks the backup URL and goes back through
                    // dispatchPlayUrl, which restarts this download; a second failure finds
                    // isRetry true and falls through to the message. Sources 0 and 1 have no
                    // backup and go straight to the message.
                    if (xgVideoDetail != null && xgVideoDetail.isRetry() == false) {
                        xgVideoDetail.setRetry(true);
                        applyXgVideoDetail(xgVideoDetail);
                        return;
                    }
                } else if (sourceType == 4) {
                    if (xhsVideoDetail != null && xhsVideoDetail.isRetry() == false) {
                        xhsVideoDetail.setRetry(true);
                        applyXhsVideoDetail(xhsVideoDetail);
                        return;
                    }
                }

                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }
            }
        });
    }

    /**
     * Save path download: calls the parser with false. Success shows saved_to_album as the result,
     * so nothing is cached and no cleanup follows.
     */
    private void downloadVideo() {
        textReader.downloadVideo(AppContext.getAppContext(), mediaId, playUrl, referer, false, new ApiClient.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                Logger.debugLong(TAG, "下载进度 = " + progress);
                String tips = MessageFormat.format(AppContext.getString(com.beltatra.tici.R.string.download_video_schedule_template), progress);
                if (isAlive()) {
                    getView().updateProgress(tips);
                }
            }

            @Override
            public void onComplete(String savedPath) {
                Logger.debugLong(TAG, "下载成功 = " + savedPath);
                if (isAlive()) {
                    getView().hideLoading();
                    getView().setResultCode(com.beltatra.tici.R.string.saved_to_album);
                }

                // Runs after success whether or not the view is still alive, because it needs no
                // view.
                prefetchPlayTokens();
            }

            @Override
            public void onDownloadFailed(String errorMessage) {
                Logger.debugLong(TAG, "下载失败 = " + errorMessage);
                // 主地址失败时改用备用地址重试一次
                if (sourceType == 3) {
                    // Same single backup-URL retry as in extractVideoText; after reapplying,
                    // dispatchPlayUrl with actionType 0 goes through ensureStoragePermission again
                    // before this download restarts.
                    if (xgVideoDetail != null && xgVideoDetail.isRetry() == false) {
                        xgVideoDetail.setRetry(true);
                        applyXgVideoDetail(xgVideoDetail);
                        return;
                    }
                } else if (sourceType == 4) {
                    if (xhsVideoDetail != null && xhsVideoDetail.isRetry() == false) {
                        xhsVideoDetail.setRetry(true);
                        applyXhsVideoDetail(xhsVideoDetail);
                        return;
                    }
                }

                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }
            }
        });
    }

    /**
     * Sends addUserCount with the value 6 for the current user. All three callbacks are empty, so
     * the outcome never affects the screen.
     */
    private void prefetchPlayTokens() {
        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();
        textReader.addUserCount(userId, pass, 6, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(String errorMessage, Exception e) {

            }

            @Override
            public void onError(String errorData) {

            }
        });
    }

    /**
     * Stores the path returned by extractTextAsync in pendingFilePath, so that deleteTempFiles
     * removes it. It then runs audio recognition on that file. Success, failure and error all end
     * with asynchronous cleanup, so both temporary files are removed whatever the result.
     */
    private void loadTextFromPath(String filePath) {
        this.pendingFilePath = filePath;
        this.textReader.recognizeAudioFileAsync(filePath, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String result) {
                //应该保存这个视频转文本记录接口
                submitVideoRecord(result);
                // submitVideoRecord is fire-and-forget, so the editor opens without waiting for
                // the record to be saved.
                openScriptEditor(result);
                if (isAlive()) {
                    getView().hideLoading();
                }

                deleteTempFilesAsync();
            }

            @Override
            public void onFailure(String errorMessage, Exception e) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }

                deleteTempFilesAsync();
            }

            @Override
            public void onError(String errorData) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorData);
                }

                deleteTempFilesAsync();
            }
        });
    }

    /**
     * filePath is either the file downloaded by extractVideoText or the picked file passed by
     * retryAfterFailure. extractTextAsync turns it into a new file path, which goes on to
     * loadTextFromPath. The please_wait progress replaces the download percentage text.
     */
    private void recognizeImageText(String filePath) {
        if (isAlive()) {
            getView().showProgress(com.beltatra.tici.R.string.please_wait);
        }

        // Failure here also cleans up, which matters when a downloaded file is already stored in
        // cachedFilePath.
        textReader.extractTextAsync(filePath, mediaId, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String result) {
                loadTextFromPath(result);
            }

            @Override
            public void onFailure(String errorMessage, Exception e) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }

                deleteTempFilesAsync();
            }

            @Override
            public void onError(String errorData) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorData);
                }

                deleteTempFilesAsync();
            }
        });
    }

    /**
     * Reports the recognized text with mediaId, sourceUrl and sourceType. For picked media,
     * sourceUrl was set to null in handleSelectedMedia, so null is sent. The callbacks ignore
     * every outcome.
     */
    private void submitVideoRecord(String text) {
        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();
        textReader.fetchTextResponse(userId, pass, mediaId, text, sourceUrl, sourceType, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(String errorMessage, Exception e) {

            }

            @Override
            public void onError(String errorData) {

            }
        });
    }

    /**
     * Builds the extras the view passes to EditPlayScriptContainerActivity: type 0, the text as
     * content, and create 1. Nothing is started if the view is gone.
     */
    private void openScriptEditor(String content) {
        if (isAlive()) {
            Intent intent = new Intent();
            intent.putExtra("type", 0);
            intent.putExtra("content", content);
            intent.putExtra("create", 1);
            getView().startActivity(intent, EditPlayScriptContainerActivity.class);
        }
    }

    /**
     * Only the first selected item is used; a null or empty list returns silently.
     */
    private void handleSelectedMedia(List<LocalMedia> result) {
        if (result == null || result.size() <= 0) {
            return;
        }

        LocalMedia selectedMedia = result.get(0);

        // Starts from the available path and prefers the compressed path only when the item is
        // marked compressed and that path is non-empty.
        String waitCompressPath = selectedMedia.getAvailablePath();

        String realImagePath = null;
        if (selectedMedia.isCompressed()) {
            String compressPath = selectedMedia.getCompressPath();
            if (!TextUtils.isEmpty(compressPath)) {
                waitCompressPath = compressPath;
            }
        }

        if (TextUtils.isEmpty(waitCompressPath)) {
            if (isAlive()) {
                getView().setResultCode(com.beltatra.tici.R.string.capture_pic_failed);
            }

            return;
        }

        realImagePath = waitCompressPath;
        Logger.debugLong(TAG, "使用的图片路径 = " + realImagePath);

        // The file's MD5 becomes mediaId, so picking the same file again looks up the same stored
        // text on the server.
        String fileMd5 = FileUtils.getFileMd5(realImagePath);
        Logger.debugLong(TAG, "文件MD5 = " + fileMd5);

        if (isAlive()) {
            getView().showLoading(com.beltatra.tici.R.string.please_wait);
        }

        this.mediaId = fileMd5;
        this.sourceUrl = null;
        this.selectedImagePath = realImagePath;
        // Source 2 goes straight to requestVideoText, whatever actionType is; a picked video never
        // enters the save path.
        this.sourceType = 2;
        requestVideoText();
    }

    /**
     * The lookbehind needs "video/" or "note/" just before the digits, and \b ends the match at
     * the first non-word character. For example, ".../video/123456?x=1" yields "123456".
     */
    private String extractDouyinVideoId(String input) {
        String regex = "(?<=(video|note)/)\\d+\\b";
        return RegexUtils.findFirstMatch(input, regex);
    }

    private String extractXhsNoteId(String input) {
        String regex = "(?<=https?://(www|m)\\.xiaohongshu\\.com/(explore/|discovery/item/))[a-zA-Z0-9]+\\b";
        return RegexUtils.findFirstMatch(input, regex);
    }

    /**
     * The video/ segment is optional, so both ".../video/123" and ".../123" yield "123" when the
     * host and prefix match the pattern.
     */
    private String extractXiguaVideoId(String input) {
        String regex = "(?<=https?://(www|m)\\.ixigua\\.com/(video/)?)\\d+\\b";
        return RegexUtils.findFirstMatch(input, regex);
    }

    /**
     * Requests each listed system config key from the server with no callback; the key doubles
     * as the local name.
     */
    private void fetchCookieConfigs() {
        // Every callback is null, so no result is observed here. initFromIntent calls this first,
        // before its actionType branch, so these requests go out for every mode.
        textReader.fetchSysConfig("DY_COOKIE", "DY_COOKIE", null);
        textReader.fetchSysConfig("DY_VIDEO_COOKIE", "DY_VIDEO_COOKIE", null);
        textReader.fetchSysConfig("USER_AGENT", "USER_AGENT", null);
        textReader.fetchSysConfig("XG_COOKIE", "XG_COOKIE", null);
        textReader.fetchSysConfig("DY_A_BOGUS", "DY_A_BOGUS", null);
        textReader.fetchSysConfig("XHS_COOKIE", "XHS_COOKIE", null);
        textReader.fetchSysConfig("PC_USER_AGENT", "PC_USER_AGENT", null);
    }

    /**
     * Follows the share URL. If the redirect target matches the mobile video pattern, it is stored
     * as referer and this method runs again with the target. Otherwise the target goes to
     * resolveXiguaLink, which extracts the id.
     */
    private void resolveIxiguaMobileLink(String url) {
        if (isAlive()) {
            getView().showLoading(com.beltatra.tici.R.string.please_wait);
        }

        textReader.fetchShareUrl(url, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String result) {
                Logger.debugLong(TAG, "短链接重定向的LOCATION = " + result);
                String regex = "https?://m\\.ixigua\\.com/(video/)?\\d+\\b";
                String videoUrl = RegexUtils.findFirstMatch(result, regex);
                if (TextUtils.isEmpty(videoUrl)) {
                    resolveXiguaLink(result);
                    return;
                }

                referer = result;
                resolveIxiguaMobileLink(result);
            }

            @Override
            public void onFailure(String errorMessage, Exception e) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }
            }

            @Override
            public void onError(String errorData) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorData);
                }
            }
        });
    }

    /**
     * Needs an id from extractXiguaVideoId, or it stops with a message. Loading is shown only if
     * it is not already showing, because callers may already show it. resolveXiguaLink is reached
     * both directly from parseShareLink and after a redirect.
     */
    private void resolveXiguaLink(String url) {
        String videoId = extractXiguaVideoId(url);
        Logger.debugLong(TAG, "XG_VIDEO_ID = " + videoId);
        if (TextUtils.isEmpty(videoId)) {
            if (isAlive()) {
                getView().hideLoading();
                getView().showMessage("获取不到视频ID");
            }
            return;
        }

        if (isAlive() && !getView().isLoading()) {
            getView().showLoading(com.beltatra.tici.R.string.please_wait);
        }

        sourceType = 3;
        sourceUrl = url.replace("m.ixigua.com/video/", "www.ixigua.com/").replace("/?app", "?app");
        // The "X" prefix is removed again in fetchXgVideoDetail before the parser is called.
        mediaId = "X" + videoId;
        if (actionType == 0) {
            fetchDownloadUrl();
            return;
        }

        if (actionType == 1) {
            requestVideoText();
            return;
        }
    }

    /**
     * Same flow as resolveXiguaLink but with an "XHS" prefix. sourceUrl is kept unchanged, and
     * referer is not set, so an earlier value stays.
     */
    private void handleXhsNoteUrl(String url) {
        String videoId = extractXhsNoteId(url);
        Logger.infoLong(TAG, "XHS_NOTE_ID = " + videoId);

        if (TextUtils.isEmpty(videoId)) {
            if (isAlive()) {
                getView().hideLoading();
                getView().showMessage("获取不到ID");
            }
            return;
        }

        if (isAlive() && !getView().isLoading()) {
            getView().showLoading(com.beltatra.tici.R.string.please_wait);
        }

        sourceType = 4;
        mediaId = "XHS" + videoId;
        sourceUrl = url;
        if (actionType == 0) {
            fetchDownloadUrl();
            return;
        }

        if (actionType == 1) {
            requestVideoText();
            return;
        }
    }

    /**
     * Link type 8: resolves the redirect with fetchRedirectTarget, then treats the target as a
     * note URL.
     */
    private void resolveQuickLink(String url) {
        if (isAlive()) {
            getView().showLoading(com.beltatra.tici.R.string.please_wait);
        }

        textReader.fetchRedirectTarget(url, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String result) {
                Logger.debugLong(TAG, "短链接重定向的LOCATION = " + result);
                String targetUrl = result;
                handleXhsNoteUrl(targetUrl);
            }

            @Override
            public void onFailure(String errorMessage, Exception e) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }
            }

            @Override
            public void onError(String errorData) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorData);
                }
            }
        });
    }

    /**
     * Link type 1: resolves the short link with resolveRedirectLocation, then extracts the id from
     * the full URL.
     */
    private void resolveShortLink(String sourceUrl) {
        if (isAlive()) {
            getView().showLoading(com.beltatra.tici.R.string.please_wait);
        }

        textReader.resolveRedirectLocation(sourceUrl, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String result) {
                Logger.debugLong(TAG, "短链接重定向的LOCATION = " + result);
                String targetUrl = result;
                handleVideoUrl(targetUrl);
            }

            @Override
            public void onFailure(String errorMessage, Exception e) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }
            }

            @Override
            public void onError(String errorData) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorData);
                }
            }
        });
    }

    /**
     * referer is set to the full URL here because fetchPlayAddressOnly and fetchVideoAddress both
     * send it with their requests.
     */
    private void handleVideoUrl(String url) {
        String videoId = extractDouyinVideoId(url);
        Logger.debugLong(TAG, "videoId = " + videoId);
        if (TextUtils.isEmpty(videoId)) {
            if (isAlive()) {
                getView().hideLoading();
                getView().showMessage("获取不到视频ID");
            }
            return;
        }

        if (isAlive() && !getView().isLoading()) {
            getView().showLoading(com.beltatra.tici.R.string.please_wait);
        }

        sourceType = 0;
        mediaId = videoId;
        referer = url;
        if (actionType == 0) {
            fetchDownloadUrl();
            return;
        }

        if (actionType == 1) {
            requestVideoText();
            return;
        }
    }

    /**
     * Save path gate: asks fetchCodeMap with code type 6 for the current user before any address
     * lookup. The map error goes to showRequestError, which never retries, unlike
     * retryAfterFailure on the text path.
     */
    private void fetchDownloadUrl() {
        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();
        int codeType = 6;
        textReader.fetchCodeMap(userId, pass, codeType, new ResultCallback<String, Map<String, Object>>() {
            @Override
            public void onSuccess(String result) {
                fetchPlayAddress(result);
            }

            @Override
            public void onFailure(String errorMessage, Exception e) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }
            }

            @Override
            public void onError(Map<String, Object> errorData) {
                showRequestError(errorData);
            }
        });
    }

    /**
     * Parses "tips" and "code" the same way as retryAfterFailure. A code other than 400, 401 or
     * 402, including the 0 left by a missing or non-Integer code, just shows tips as a message.
     */
    private void showRequestError(Map<String, Object> data) {
        String tips = "";
        int code = 0;

        try {
            tips = (String) data.get("tips");
            Object codeObj = data.get("code");
            if (codeObj != null) {
                code = (int) codeObj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (code != 400 && code != 401 && code != 402) {
            if (isAlive()) {
                getView().hideLoading();
                getView().showMessage(tips);
            }

            return;
        }

        if (isAlive()) {
            getView().hideLoading();
            String title = AppContext.getString(com.beltatra.tici.R.string.remind);
            if (code == 400) {
                getView().showDialog(title, tips, R.string.cancel, com.beltatra.tici.R.string.to_receive);
            } else if (code == 401) {
                getView().showDialog(title, tips, R.string.cancel, com.beltatra.tici.R.string.to_update);
            } else {
                getView().showDialog(title, tips, -1, com.beltatra.tici.R.string.i_know);
            }
        }
    }

    /**
     * Branches on sourceType, not on the argument. sourceType 2 has no branch here.
     */
    private void fetchPlayAddress(String taskId) {
        if (sourceType == 0) {
            // The normal save-path call passes fromMobileReferer false; the retry in
            // retryAfterFailure passes true.
            fetchPlayAddressOnly(mediaId, referer, false, false);
            return;
        }

        if (sourceType == 1) {
            // Source 1 already has playUrl from applyKsVideoDetail. There is no duration check on
            // this path; the five-minute limit is enforced only in retryAfterFailure.
            dispatchPlayUrl(playUrl);
            return;
        }

        if (sourceType == 3) {
            fetchXgVideoDetail(sourceUrl, mediaId, referer, false, true);
            return;
        }

        if (sourceType == 4) {
            fetchXhsVideoDetail(sourceUrl, mediaId, false);
            return;
        }
    }

    /**
     * Strips one leading "X" from mediaId ("X123" becomes "123"), so that the parser gets the raw
     * id. The referer parameter hides the field of the same name.
     */
    private void fetchXgVideoDetail(String shareUrl, String videoId, String referer, boolean mobileVideo, boolean retrySafeMode) {
        String rawVideoId = videoId;
        if (videoId.startsWith("X")) {
            rawVideoId = videoId.substring(1);
        }

        textReader.fetchXgVideoDetail(shareUrl, rawVideoId, referer, mobileVideo, retrySafeMode, new ResultCallback<XGVideoDetail, String>() {
            @Override
            public void onSuccess(XGVideoDetail result) {
                Logger.debugLong(TAG, "XG_VIDEO_DETAIL = " + result);
                applyXgVideoDetail(result);
            }

            @Override
            public void onFailure(String errorMessage, Exception e) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }
            }

            @Override
            public void onError(String errorData) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorData);
                }

            }
        });
    }

    /**
     * Strips the three-character "XHS" prefix ("XHSab1" becomes "ab1") before the parser call.
     */
    private void fetchXhsVideoDetail(String shareUrl, String videoId, boolean mobileVideo) {
        String rawVideoId = videoId;
        if (videoId.startsWith("XHS")) {
            rawVideoId = videoId.substring(3);
        }

        textReader.fetchXhsVideoDetail(shareUrl, rawVideoId, mobileVideo, new ResultCallback<XHSVideoDetail, String>() {
            @Override
            public void onSuccess(XHSVideoDetail result) {
                Logger.debugLong(TAG, "XHS_VIDEO_DETAIL = " + result);
                applyXhsVideoDetail(result);
            }

            @Override
            public void onFailure(String errorMessage, Exception e) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }
            }

            @Override
            public void onError(String errorData) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorData);
                }
            }
        });
    }

    /**
     * Only videoId, referer and fromMobileReferer reach fetchDouyinDetail. The returned address is
     * then resolved by fetchVideoAddress.
     */
    private void fetchPlayAddressOnly(String videoId, String referer, boolean mobileVideo, boolean fromMobileReferer) {
        textReader.fetchDouyinDetail(videoId, referer, fromMobileReferer, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String result) {
                Logger.debugLong(TAG, "PLAY_ADDRESS = " + result);
                fetchVideoAddress(result);
            }

            @Override
            public void onFailure(String errorMessage, Exception e) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }
            }

            @Override
            public void onError(String errorData) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorData);
                }
            }
        });
    }

    /**
     * For source 0, sourceUrl is overwritten with the detail address before the redirect is
     * resolved using the stored referer. The record later sent by submitVideoRecord therefore
     * carries this address, not the share link.
     */
    private void fetchVideoAddress(String originalUrl) {
        this.sourceUrl = originalUrl;
        textReader.resolveRedirectUrl(originalUrl, this.referer, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String result) {
                Logger.debugLong(TAG, "VIDEO_ADDRESS = " + result);
                dispatchPlayUrl(result);
            }

            @Override
            public void onFailure(String errorMessage, Exception e) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }
            }

            @Override
            public void onError(String errorData) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorData);
                }
            }
        });
    }

    /**
     * Link type 3: the returned detail carries a location and a cookie, and applyKsShortLinkDetail
     * needs both for the next request.
     */
    private void fetchKsShortLink(String shortUrl) {
        if (isAlive()) {
            getView().showLoading(com.beltatra.tici.R.string.please_wait);
        }

        textReader.fetchKsShortLink(shortUrl, new ResultCallback<KSShortLinkDetail, String>() {
            @Override
            public void onSuccess(KSShortLinkDetail result) {
                Logger.debugLong(TAG, "快手短链接返回详情 = " + result);
                applyKsShortLinkDetail(result);
            }

            @Override
            public void onFailure(String errorMessage, Exception e) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }
            }

            @Override
            public void onError(String errorData) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorData);
                }
            }
        });
    }

    /**
     * A null detail and an empty location both end in the same "failed to get details" message,
     * without a second request.
     */
    private void applyKsShortLinkDetail(KSShortLinkDetail detail) {
        if (detail == null) {
            if (isAlive()) {
                getView().hideLoading();
                getView().showMessage("获取详情失败");
            }
            return;
        }

        String location = detail.getLocation();
        if (TextUtils.isEmpty(location)) {
            if (isAlive()) {
                getView().hideLoading();
                getView().showMessage("获取详情失败");
            }
            return;
        }

        String cookies = detail.getCookie();
        textReader.fetchKsVideoDetail(location, cookies, new ResultCallback<KSVideoDetail, String>() {
            @Override
            public void onSuccess(KSVideoDetail result) {
                // The location is stored as the detail's referer so that applyKsVideoDetail can
                // copy it into the referer field used by the later download.
                result.setReferer(location);
                Logger.debugLong(TAG, "快手视频解析后详情 = " + result);
                applyKsVideoDetail(result);
            }

            @Override
            public void onFailure(String errorMessage, Exception e) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorMessage);
                }
            }

            @Override
            public void onError(String errorData) {
                if (isAlive()) {
                    getView().hideLoading();
                    getView().showMessage(errorData);
                }
            }
        });
    }

    /**
     * Every link path joins here once a playable address is known. The address is stored first,
     * because both downloadVideo and extractVideoText read playUrl from the field.
     */
    private void dispatchPlayUrl(String address) {
        this.playUrl = address;
        if (this.actionType == 0) {
            ensureStoragePermission();
        } else if (this.actionType == 1) {
            extractVideoText();
        }
    }

    /**
     * Example: photo id "abc" gives mediaId "Kabc". playUrl and sourceUrl both take the download
     * URL, so source 1 needs no further address lookup later.
     */
    private void applyKsVideoDetail(KSVideoDetail videoDetail) {
        this.sourceType = 1;
        this.mediaId = "K" + videoDetail.getPhotoId();
        this.referer = videoDetail.getReferer();
        this.playUrl = videoDetail.getDownloadUrl();
        this.durationMs = videoDetail.getDuration();
        this.sourceUrl = videoDetail.getDownloadUrl();
        if (actionType == 0) {
            fetchDownloadUrl();
            return;
        }

        if (actionType == 1) {
            requestVideoText();
            return;
        }
    }

    /**
     * Text found on the server goes straight to the editor, with no download, recognition or
     * cleanup.
     */
    private void applyVideoText(VideoTextReadBean videoTextReadBean) {
        Logger.debugLong(TAG, "获取视频文本请求返回结果抽取 = " + videoTextReadBean);
        if (videoTextReadBean != null) {
            openScriptEditor(videoTextReadBean.getT_text());
        }
    }

    /**
     * Called both on the first detail and again from a download failure. isRetry decides whether
     * the main or the backup URL goes into playUrl and sourceUrl.
     */
    private void applyXgVideoDetail(XGVideoDetail videoDetail) {
        this.sourceType = 3;
        this.xgVideoDetail = videoDetail;
        this.mediaId = "X" + videoDetail.getVideoId();
        if (videoDetail.isRetry() == false) {
            this.playUrl = videoDetail.getMainUrl();
            this.sourceUrl = videoDetail.getMainUrl();
        } else {
            this.playUrl = videoDetail.getBackupUrl();
            this.sourceUrl = videoDetail.getBackupUrl();
        }

        this.durationMs = videoDetail.getDuration();
        dispatchPlayUrl(this.playUrl);
    }

    /**
     * Unlike applyXgVideoDetail, this does not touch durationMs, so any earlier value stays.
     */
    private void applyXhsVideoDetail(XHSVideoDetail videoDetail) {
        this.sourceType = 4;
        this.xhsVideoDetail = videoDetail;
        this.mediaId = "XHS" + videoDetail.getVideoId();
        if (videoDetail.isRetry() == false) {
            this.playUrl = videoDetail.getMainUrl();
            this.sourceUrl = videoDetail.getMainUrl();
        } else {
            this.playUrl = videoDetail.getBackupUrl();
            this.sourceUrl = videoDetail.getBackupUrl();
        }

        dispatchPlayUrl(this.playUrl);
    }

    /**
     * Must run before any link or pick is handled, because until then actionType is -1 and the
     * handlers go nowhere. A missing "type" extra counts as 0.
     */
    public void initFromIntent(FragmentActivity activity, Intent intent) {
        fetchCookieConfigs();
        this.actionType = intent.getIntExtra("type", 0);
        if (actionType == 0) {
            if (isAlive()) {
                getView().setTitle(com.beltatra.tici.R.string.video_clear_watermark);
                getView().setButtonText(com.beltatra.tici.R.string.save_video_to_album);
                getView().setVisibility(View.GONE);
            }

            return;
        }

        if (actionType == 1) {
            if (isAlive()) {
                getView().setTitle(com.beltatra.tici.R.string.video_to_text);
                getView().setButtonText(com.beltatra.tici.R.string.obtain_video_text);
                getView().setVisibility(View.VISIBLE);
            }

            // The permission and picker helpers need the activity, and only the text mode, which
            // allows picking from the gallery, gets them.
            this.permissionHelper = new MediaPermissionHelper(activity);
            this.mediaProcessor = new MediaGetProcessor(activity);

            return;
        }
    }

    /**
     * Type -1 shows the paste hint. Types 1 to 9 select a resolver; 4, and any type not listed,
     * returns without doing anything. Types 6 and 7 both set referer to the link before extracting
     * the id, whereas type 5 sets referer only after its redirect matches.
     */
    public void parseShareLink(String shareLink) {
        ValidLinkDetail detail = this.textReader.matchShareLink(shareLink);
        int type = detail.getType();
        if (type == -1) {
            if (isAlive()) {
                getView().setResultCode(R.string.please_paste_target_link_hint);
            }

            return;
        }

        String url = detail.getUrl();
        if (type == 1) {
            resolveShortLink(url);
            return;
        } else if (type == 2) {
            handleVideoUrl(url);
            return;
        } else if (type == 3) {
            fetchKsShortLink(url);
            return;
        } else if (type == 4) {
            return;
        } else if (type == 5) {
            resolveIxiguaMobileLink(url);
            return;
        } else if (type == 6) {
            this.referer = url;
            resolveXiguaLink(url);
            return;
        } else if (type == 7) {
            this.referer = url;
            resolveXiguaLink(url);
            return;
        } else if (type == 8) {
            resolveQuickLink(url);
            return;
        } else if (type == 9) {
            handleXhsNoteUrl(url);
            return;
        }
    }

    public void onLoadingChanged(int status) {
    }

    public void onStateChanged(int state) {
    }

    /**
     * An empty clipboard does nothing. Otherwise the text is put into the input field before it is
     * parsed, so the user sees what was used.
     */
    public void parseClipboardLink(Context context) {
        String clipboardText = ClipboardUtils.getClipboardText(context);
        if (TextUtils.isEmpty(clipboardText)) {
            return;
        }

        if (isAlive()) {
            getView().setInputText(clipboardText);
        }

        parseShareLink(clipboardText);
    }

    /**
     * Granted permissions start the download at once. Otherwise loading is hidden, since a system
     * prompt follows, and the request uses code 2. The answer comes back through
     * onPermissionGranted, showPermissionRationale or showPermissionDeniedDialog.
     */
    public void ensureStoragePermission() {
        if (isAlive()) {
            Activity activity = getView().getActivity();
            String perms[] = PermissionConfig.STORAGE_PERMISSIONS;
            if (PermissionHelper.hasPermissions(activity, perms)) {
                startVideoDownload();
            } else {
                if (isAlive()) {
                    getView().hideLoading();
                }

                PermissionHelper.requestPermissions(this.getView().getActivity(), 2, perms);
            }
        }
    }

    /**
     * Acts only in save mode, and shows in_the_obtain_video only if no loading is already showing.
     */
    public void startVideoDownload() {
        if (actionType == 0) {
            if (isAlive() && !getView().isLoading()) {
                getView().showLoading(com.beltatra.tici.R.string.in_the_obtain_video);
            }

            downloadVideo();
        }
    }

    /**
     * Code 2 is the one request code used for storage throughout, so any other code is ignored.
     */
    public void onPermissionGranted(int requestCode, List<String> permissions) {
        if (requestCode == 2) {
            startVideoDownload();
        }
    }

    /**
     * Builds a message only for code 2: the template receives the permission name and then the app
     * name twice, as arguments {0}, {1} and {2}. Any other code leaves msg null, so no dialog is
     * shown.
     */
    public void showPermissionDeniedDialog(int requestCode, List<String> permissions) {
        String title = AppContext.getString(R.string.warm_remind);
        String negativeText = AppContext.getString(R.string.cancel);
        String positiveText = AppContext.getString(R.string.to_setting);

        String msg = null;
        String permissionName = null;
        String appName = AppContext.getString(com.beltatra.tici.R.string.app_name);
        if (requestCode == 2) {
            permissionName = AppContext.getString(com.beltatra.tici.R.string.permission_storage);
            msg = MessageFormat.format(AppContext.getString(com.beltatra.tici.R.string.must_save_video_permission_tips), permissionName, appName, appName);
        }

        if (!TextUtils.isEmpty(msg) && isAlive()) {
            getView().showSettingsDialog(title, msg, negativeText, positiveText, requestCode);
        }
    }

    /**
     * Hides loading before the rationale dialog. The template takes only the permission name as
     * {0}.
     */
    public void showPermissionRationale(int requestCode, List<String> permissions) {
        if (isAlive()) {
            getView().hideLoading();
        }

        String title = AppContext.getString(R.string.warm_remind);
        String negativeText = AppContext.getString(R.string.cancel);
        String positiveText = AppContext.getString(R.string.open_permission);

        String msg = null;
        String permissionName = null;
        if (requestCode == 2) {
            permissionName = AppContext.getString(com.beltatra.tici.R.string.permission_storage);
            msg = MessageFormat.format(AppContext.getString(com.beltatra.tici.R.string.save_video_permission_tips), permissionName);
        }

        if (!TextUtils.isEmpty(msg) && isAlive()) {
            getView().showRationaleDialog(title, msg, negativeText, positiveText, requestCode);
        }
    }

    /**
     * Records the request code before opening the app settings, because the result callback checks
     * this stored value.
     */
    public void prepareSettingsRequest(int requestCode) {
        if (requestCode == 2) {
            pendingRequestCode = requestCode;
            if (isAlive()) {
                PermissionHelper.openAppSettings(this.getView().getActivity());
            }
        }
    }

    /**
     * Branches on pendingRequestCode rather than on the passed codes. ensureStoragePermission then
     * downloads if the permission is now granted, or asks again.
     */
    public void onSettingsActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (pendingRequestCode == 2) {
            ensureStoragePermission();
        }
    }

    /**
     * Does nothing unless initFromIntent created permissionHelper in text mode. A grant opens the
     * picker; a denial is ignored without any message.
     */
    public void requestMediaPermissions() {
        String perms[] = PermissionConfig.MEDIA_PERMISSIONS;

        MediaPermissionHelper helper = this.permissionHelper;
        if (helper != null) {
            int requestCode = 2;
            helper.setRequest(requestCode, perms);
            helper.setCallback(new MediaPermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(String... permissions) {
                    startMediaPick();
                }

                @Override
                public void onDenied(String... permissions) {

                }
            });

            helper.requestPermissions();
        }
    }

    /**
     * Configures a single-video pick with a max duration of 300 and compression disabled. A
     * selection goes to handleSelectedMedia, while a cancel is only logged.
     */
    public void startMediaPick() {
        if (mediaProcessor == null) {
            return;
        }

        Logger.debugLong(TAG, "测试新框架");
        MediaGetProcessor.VideoOptions options = new MediaGetProcessor.VideoOptions();
        options.setMaxCount(1);
        options.setMaxDuration(300);

        MediaGetProcessor processor = this.mediaProcessor;
        MediaGetProcessor.MediaGetConfig config = new MediaGetProcessor.MediaGetConfig();
        config.setMimeType(MediaConstants.MIME_TYPE.VIDEO);
        config.setFlagIgnored(false);
        config.setCompressEnabled(false);
        config.setVideoOptions(options);
        config.setCallback(new MediaGetProcessor.ResultCallback() {
            @Override
            public void onResult(List<LocalMedia> result) {
                Logger.debugLong(TAG, "测试新框架 onSuccess = " + result);
                handleSelectedMedia(result);
            }

            @Override
            public void onCancel(String errorMsg) {
                Logger.debugLong(TAG, "测试新框架 onFailed = " + errorMsg);
            }
        });
        processor.openGallery(config);
    }
}
