/*
 * Runs blocking HttpClient calls on the TaskExecutor and hands each ResponseResult back through
 * the handler from mainHandler(). getAsync and postAsync fix needSign to true and the charset to
 * UTF-8. executeGet and executePost do the work and differ only in calling get versus postJson.
 */
package app.network.api;

import android.os.Handler;

import androidx.annotation.NonNull;

import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.network.proxy.HttpClient;
import app.media.util.AppContext;
import app.concurrent.TaskExecutor;

import java.util.Map;

public class AsyncRequest {

    //异步的 GET请求
    public static void getAsync(final String url, final Map<String, Object> params, final Map<String, Object> header, @NonNull final Callback<ResponseResult> callback) {
        executeGet(url, params, header, true, "UTF-8", callback);
    }

    public static void executeGet(final String url, final Map<String, Object> params, final Map<String, Object> headParams, final boolean needSign, final String charset, @NonNull final Callback<ResponseResult> callback) {
        // The callback is never invoked on the executor thread: both the result and any exception
        // are posted to mainHandler(), so the caller always gets one onSuccess or onError on that
        // handler's thread.
        TaskExecutor.getInstance().execute(() -> {
            try {
                final ResponseResult responseResult = HttpClient.getInstance().get(url, params, headParams, needSign, charset);
                mainHandler().post(() -> {
                    callback.onSuccess(responseResult);
                });
            } catch (Exception e) {
                // Any exception from HttpClient, checked or unchecked, becomes onError with its
                // message, which is null for exceptions built without one.
                e.printStackTrace();
                mainHandler().post(() -> {
                    callback.onError(e.getMessage(), e);
                });
            }
        });
    }

    //异步的 post请求
    public static void postAsync(final String url, final Map<String, Object> params, final Map<String, Object> headerParams, @NonNull final Callback<ResponseResult> callback) {
        executePost(url, params, headerParams, true, "UTF-8", callback);
    }

    public static void executePost(final String url, final Map<String, Object> params, final Map<String, Object> headParams, final boolean needSign, final String charset, @NonNull final Callback<ResponseResult> callback) {

        // Same threading as executeGet; only the HttpClient call differs, sending params as a JSON
        // body through postJson.
        TaskExecutor.getInstance().execute(() -> {
            try {
                final ResponseResult responseResult = HttpClient.getInstance().postJson(url, params, headParams, needSign, charset);
                mainHandler().post(() -> {
                    callback.onSuccess(responseResult);
                });
            } catch (Exception e) {
                e.printStackTrace();
                mainHandler().post(() -> {
                    callback.onError(e.getMessage(), e);
                });
            }
        });
    }


    /**
     * The handler is looked up on every post rather than cached, so delivery uses whatever
     * AppContext returns when the request finishes.
     */
    public static Handler mainHandler() {
        return AppContext.getMainHandler();
    }
}
