package app.network.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.media.util.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain web requests to the short-video sites (share links, detail pages, search, video files).
 * The redirect lookups don't follow redirects, so their parsers read the 302 and its lower-case
 * "location" and "set-cookie" headers. Answers arrive on the main thread.
 * The system property "video.sites" (host:port) sends every such request to that server instead,
 * with the site's host in the X-Forwarded-Host header.
 */
public class ApiClient {

    public interface DownloadCallback {
        void onProgress(int progress);

        void onComplete(String savedPath);

        void onDownloadFailed(String errorMessage);
    }

    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/106.0.0.0 Mobile Safari/537.36";

    private static OkHttpClient client;

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        String sites = System.getProperty("video.sites");
                        if (TextUtils.isEmpty(sites)) return chain.proceed(request);
                        HttpUrl url = request.url();
                        HttpUrl local = url.newBuilder().scheme("http").host(sites.split(":")[0])
                                .port(Integer.parseInt(sites.split(":")[1])).build();
                        return chain.proceed(request.newBuilder().url(local).header("X-Forwarded-Host", url.host()).build());
                    })
                    .build();
        }
        return client;
    }

    private static void get(String url, String userAgent, String referer, String cookie, boolean followRedirects, Callback<ResponseResult> callback) {
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url).header("User-Agent", TextUtils.isEmpty(userAgent) ? USER_AGENT : userAgent);
        } catch (IllegalArgumentException e) {
            AppContext.getMainHandler().post(() -> callback.onError(e.getMessage(), e));
            return;
        }
        if (!TextUtils.isEmpty(referer)) builder.header("Referer", referer);
        if (!TextUtils.isEmpty(cookie)) builder.header("Cookie", cookie);
        OkHttpClient http = client().newBuilder().followRedirects(followRedirects).followSslRedirects(followRedirects).build();
        new Thread(() -> {
            ResponseResult result = new ResponseResult();
            try (Response response = http.newCall(builder.build()).execute()) {
                result.setCode(response.code());
                result.setMessage(response.message());
                result.setHeaders(response.headers().toMultimap());
                result.setResult(response.body() == null ? "" : response.body().string());
                AppContext.getMainHandler().post(() -> callback.onSuccess(result));
            } catch (IOException e) {
                AppContext.getMainHandler().post(() -> callback.onError(e.getMessage(), e));
            }
        }).start();
    }

    public static void requestWebPage(String apiUrl, String pageUrl, String cookie, Callback<ResponseResult> callback) {
        get(apiUrl, null, pageUrl, cookie, true, callback);
    }

    public static void fetchRedirectLocation(String url, String userAgent, Callback<ResponseResult> callback) {
        get(url, userAgent, null, null, false, callback);
    }

    public static void fetchRedirectUrl(String url, Callback<ResponseResult> callback) {
        get(url, null, null, null, false, callback);
    }

    public static void fetchRedirectTarget(String url, Callback<ResponseResult> callback) {
        get(url, null, null, null, false, callback);
    }

    public static void fetchShareUrl(String url, Callback<ResponseResult> callback) {
        get(url, null, null, null, false, callback);
    }

    /** The share page of a Douyin video, whose embedded data the parser reads. */
    public static void fetchDouyinDetail(String videoId, String referer, Callback<ResponseResult> callback) {
        get("https://www.iesdouyin.com/share/video/" + videoId + "/", null, referer, null, true, callback);
    }

    public static void fetchKsShortLink(String url, Callback<ResponseResult> callback) {
        get(url, null, null, null, false, callback);
    }

    public static void fetchKsVideoDetail(String url, String cookie, Callback<ResponseResult> callback) {
        get(url, null, null, cookie, true, callback);
    }

    /** A Xigua video page; the presenter hands the link it came from as the referer. */
    public static void fetchXgVideo(String url, String referer, Callback<ResponseResult> callback) {
        get(url, null, referer, null, true, callback);
    }

    public static void fetchXhsVideoDetail(String url, String videoId, Callback<ResponseResult> callback) {
        get(url, null, null, null, true, callback);
    }

    /** Downloads the video at the url into the app's cache and reports the file's path. */
    public static void fetchDetail(String url, String referer, Callback<String> callback) {
        File target = new File(new File(AppContext.getAppContext().getCacheDir(), "video"), Uri.parse(url).getLastPathSegment());
        download(url, referer, target, null, callback::onSuccess, callback::onError);
    }

    /** A Douyin video's item info, whose item_list the parser reads. */
    public static void updateItem(String videoId, String referer, boolean followRedirects, Callback<ResponseResult> callback) {
        get("https://www.iesdouyin.com/web/api/v2/aweme/iteminfo/?item_ids=" + videoId, null, referer, null, followRedirects, callback);
    }

    public static void deleteItem(String url, String referer, Callback<ResponseResult> callback) {
        get(url, null, referer, null, false, callback);
    }

    public static void loadList(String url, Callback<ResponseResult> callback) {
        get(url, null, null, null, false, callback);
    }

    /**
     * Saves the video to the app's cache when it is only read for its audio (isAutoDownload),
     * otherwise to the album (DCIM/Camera), and reports the file's path.
     */
    public static void downloadVideo(Context context, String videoId, String videoUrl, String referer, boolean isAutoDownload, DownloadCallback callback) {
        File folder = isAutoDownload ? new File(context.getCacheDir(), "video")
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File target = new File(folder, "VIDEO_" + videoId + ".mp4");
        download(videoUrl, referer, target, callback::onProgress, path -> {
            if (!isAutoDownload) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
            }
            callback.onComplete(path);
        }, (message, e) -> callback.onDownloadFailed(message));
    }

    /**
     * Saves the file at the url to target on a worker thread; progress (percent, may be null),
     * the saved path or the failure arrive on the main thread. A failed download leaves no file.
     */
    private static void download(String url, String referer, File target, IntConsumer progress, Consumer<String> saved,
                                 BiConsumer<String, Exception> failed) {
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url).header("User-Agent", USER_AGENT);
        } catch (IllegalArgumentException e) {
            AppContext.getMainHandler().post(() -> failed.accept(e.getMessage(), e));
            return;
        }
        if (!TextUtils.isEmpty(referer)) builder.header("Referer", referer);
        new Thread(() -> {
            try (Response response = client().newCall(builder.build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) throw new IOException("HTTP " + response.code());
                target.getParentFile().mkdirs();
                long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (progress != null && total > 0) {
                            int percent = (int) (done * 100 / total);
                            AppContext.getMainHandler().post(() -> progress.accept(percent));
                        }
                    }
                }
                AppContext.getMainHandler().post(() -> saved.accept(target.getPath()));
            } catch (IOException e) {
                target.delete();
                AppContext.getMainHandler().post(() -> failed.accept(e.getMessage(), e));
            }
        }).start();
    }
}
