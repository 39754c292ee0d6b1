/*
 * Implements HttpClient over OkHttp. Each call first builds a Request from the URL, parameters and
 * headers, then picks a client and runs the request synchronously, turning the response into a
 * ResponseResult. buildRequest checks connectivity before anything else and shapes either the
 * query string or the body according to the method. execute decodes the body, using Brotli when
 * the response says so, and maps I/O failures to the module's own exceptions. Every client built
 * here has 20-second timeouts, no proxy and a RetryInterceptor allowing one retry, and execute
 * blocks the calling thread until the body is read.
 */
package app.network.okhttp;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.data.store.HttpClient;
import app.data.store.ResponseResult;
import app.network.util.ResponseDecoder;
import app.network.util.SslUtils;
import app.media.util.AppContext;
import app.log.util.Logger;
import app.log.util.NetworkUtils;

import com.netease.hearttouch.brotlij.Brotli;
import com.beltatra.tici.R;
import com.beltatra.tici.network.exception.ConnectionException;
import com.beltatra.tici.network.exception.NotNetworkException;
import com.beltatra.tici.network.exception.ReqErrorException;
import com.beltatra.tici.network.exception.ReqTimeoutException;
import com.beltatra.tici.network.exception.RespTimeoutException;
import com.beltatra.tici.network.properties.NetConfig;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpClientImpl implements HttpClient {

    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG = "d";

    /**
     * Built once in the constructor and reused for every call made with trustAll true.
     */
    public OkHttpClient client;

    public OkHttpClientImpl() {
        // RetryInterceptor(1) re-sends a non-2xx response once, so a request is attempted at most
        // twice.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .addInterceptor(new RetryInterceptor(1));
        this.client = builder.build();
    }

    /**
     * Builds a standalone client with the same timeouts, proxy and retry settings, plus an SSL
     * socket factory that SslUtils builds from the given certificate streams.
     */
    public static OkHttpClient createClient(InputStream... certificates) {
        SSLSocketFactory sslSocketFactory = SslUtils.createSslSocketFactory(certificates, null, null);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .addInterceptor(new RetryInterceptor(1))
                .sslSocketFactory(sslSocketFactory);
        return builder.build();
    }

    @Override
    public ResponseResult postJson(String url, Map<String, Object> data, Map<String, Object> headers, boolean trustAll, String charset)
            throws ConnectionException, NotNetworkException, ReqErrorException, ReqTimeoutException, RespTimeoutException {
        // POST_JSON turns the parameter map into a JSON object body.
        Request request = buildRequest(url, data, headers, NetConfig.Method.POST_JSON);
        return execute(getClient(trustAll), request, charset);
    }


    @Override
    public ResponseResult get(String url, Map<String, Object> data, Map<String, Object> headers, boolean trustAll, String charset)
            throws ConnectionException, NotNetworkException, ReqErrorException, ReqTimeoutException, RespTimeoutException {
        // GET appends the parameters to the URL instead of sending a body.
        Request request = buildRequest(url, data, headers, NetConfig.Method.GET);
        return execute(getClient(trustAll), request, charset);
    }


    /**
     * Throws NotNetworkException before any builder work when the device reports no connection, so
     * no request is attempted offline.
     */
    public final Request buildRequest(@NonNull String url, Map<String, Object> params, Map<String, Object> headers, NetConfig.Method method) throws NotNetworkException {
        if (!NetworkUtils.isConnected(AppContext.getAppContext())) {
            throw new NotNetworkException(AppContext.getString(R.string.no_network));
        }
        Request.Builder builder = new Request.Builder();
        String urlDescribe = "URL = ";
        String param = "HEAD =  ";
        if (method == NetConfig.Method.GET) {
            // Empty when params is null or empty; neither branch below then runs and appending ""
            // leaves the URL unchanged.
            String query = buildQueryString(params);
            // A "?" is added only when the URL lacks one and the query is non-empty, e.g. "/a"
            // with {k=1} gives "/a?k=1"; a URL with a query gets "&", so "/a?b=2" gives
            // "/a?b=2&k=1".
            if (!url.contains("?") && !TextUtils.isEmpty(query)) {
                url = url + "?";
            } else if (!url.endsWith("?") && !url.endsWith("&") && !TextUtils.isEmpty(query)) {
                url = url + "&";
            }
            url = url + query;
            Logger.infoLong(TAG, urlDescribe + url);
            builder.url(url).get();
        } else if (method == NetConfig.Method.POST) {
            RequestBody body = buildFormBody(params);
            Logger.infoLong(TAG, urlDescribe + url);
            builder.url(url).post(body);
        } else if (method == NetConfig.Method.POST_JSON) {
            RequestBody body = buildJsonBody(params);
            Logger.infoLong(TAG, urlDescribe + url);
            builder.url(url).post(body);
        }
        // Each value is turned into text with "" + value, so a null value is sent as the text
        // "null".
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, Object> map : headers.entrySet()) {
                Logger.infoLong(TAG, param + map.getKey() + ":" + map.getValue());
                builder.addHeader(map.getKey(), "" + map.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Non-2xx responses are returned as results rather than thrown, after the interceptor's single
     * retry. On a normal return the result is never null, because every failure path throws.
     */
    public final ResponseResult execute(OkHttpClient client, Request request, String charset) throws ConnectionException, ReqErrorException, ReqTimeoutException, RespTimeoutException {
        ResponseResult result = null;
        InputStream in = null;
        try {
            Response response = client.newCall(request).execute();
            String returnJson = null;
            // The header value is compared case-insensitively. On this path the whole body is read
            // into memory and decompressed, then turned into text with the platform default
            // charset; neither the charset argument nor the content-type is consulted.
            if ("br".equalsIgnoreCase(response.headers().get("content-encoding"))) {
                byte[] body = response.body().bytes();
                byte[] decompressed = Brotli.decompress(body);
                Logger.debugLong(TAG, "BR 解析 = " + decompressed.length);
                returnJson = new String(decompressed);
            } else {
                in = response.body().byteStream();
                String respContentType = response.headers().get("content-type");
                // Gives "" when the content-type header is missing or has no charset parameter.
                String responseCharset = parseCharset(respContentType);
                String format = "content-type = %s ; responseCharset = %s";
                Logger.debugLong(TAG, String.format(format, respContentType, responseCharset));
                // Both the caller's charset and the one taken from the header are handed to
                // ResponseDecoder to produce the body text.
                returnJson = ResponseDecoder.readText(in, charset, responseCharset);
            }
            result = new ResponseResult();
            result.setCode(response.code());
            result.setMessage(response.message());
            result.setResult(returnJson);
            result.setHeaders(response.headers().toMultimap());

        } catch (IOException e) {
            e.printStackTrace();
            // Each known IOException subtype maps to its own exception with a localized message.
            // Any other subtype becomes a ReqErrorException naming the class, e.g. an
            // UnknownHostException gives the req_error text followed by
            // ":java.net.UnknownHostException".
            if (e instanceof ConnectTimeoutException) {
                throw new ReqTimeoutException(AppContext.getString(R.string.req_timeout));
            } else if (e instanceof SocketTimeoutException) {
                throw new RespTimeoutException(AppContext.getString(R.string.resp_timeout));
            } else if (e instanceof ConnectException) {
                throw new ConnectionException(AppContext.getString(R.string.conn_exception));
            } else {
                throw new ReqErrorException(AppContext.getString(R.string.req_error) + ":" + e.getClass().getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ReqErrorException(AppContext.getString(R.string.req_error) + ":" + e.getClass().getName());
        } finally {
            // `in` is non-null only on the streaming path, so only that path closes a stream here.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * trustAll true returns the shared client; false returns a new client with the extra settings
     * followRedirects(false) and followSslRedirects(false).
     */
    public final OkHttpClient getClient(boolean trustAll) {
        OkHttpClient client = null;
        if (trustAll) {
            client = this.client;
        } else {
            // A fresh client, with its own connection pool, is built on every call with trustAll
            // false. Because redirects are off, a 3xx response is not 2xx: RetryInterceptor
            // re-sends it once, and it is then returned as the result.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .proxy(Proxy.NO_PROXY)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .addInterceptor(new RetryInterceptor(1));
            client = builder.build();
        }
        return client;
    }

    /**
     * Joins entries in the map's iteration order, with keys and values inserted as plain text and
     * not URL-encoded, e.g. {a=1, b=x} gives "a=1&b=x".
     */
    public final String buildQueryString(Map<String, Object> params) {
        String query = "";
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> map : params.entrySet()) {
                query = query + map.getKey() + "=" + map.getValue() + "&";
                Logger.infoLong(TAG, "params ：  " + map.getKey() + "=" + map.getValue());
            }
            // Drops the trailing "&" left by the loop. This runs only when there was at least one
            // entry, so the string is never empty here.
            query = query.substring(0, query.length() - 1);
        }
        return query;
    }

    /**
     * A null or empty map yields an empty form body. Values go through "" + value, so a null value
     * becomes "null".
     */
    public final RequestBody buildFormBody(Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> map : params.entrySet()) {
                builder.add(map.getKey(), "" + map.getValue());
                Logger.infoLong(TAG, "params ：  " + map.getKey() + "=" + map.getValue());
            }
        }
        return builder.build();
    }


    /**
     * With no parameters the body is "{}".
     */
    public final RequestBody buildJsonBody(Map<String, Object> params) {
        JSONObject json = new JSONObject();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> map : params.entrySet()) {
                try {
                    // With org.json, a null value removes the key instead of storing it. An entry
                    // that throws JSONException is logged and skipped, and the remaining entries
                    // are still sent.
                    json.put(map.getKey(), map.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.infoLong(TAG, "params ：  " + map.getKey() + "=" + map.getValue());
            }
        }

        // The media type comes from NetConfig, and the body is the JSON object's text form.
        RequestBody body = RequestBody.create(MediaType.parse(NetConfig.Media.MEDIA_JSON.getValue()), String.valueOf(json));
        return body;
    }

    // Extracts the upper-cased charset from a content-type header, or "" if none is given.
    public final String parseCharset(String input) {
        String charset = "";
        try {
            if (!TextUtils.isEmpty(input)) {
                // Upper-casing makes the search for "CHARSET=" case-insensitive, e.g. "text/html;
                // charset=utf-8" gives "UTF-8".
                input = input.toUpperCase();
                int pos = input.indexOf("CHARSET=");
                if (pos != -1) {
                    charset = input.substring(pos + "CHARSET=".length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return charset;
    }
}
