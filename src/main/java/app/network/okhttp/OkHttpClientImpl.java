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
import com.beltatra.tici.network.properties.NetConfig.Media;
import com.beltatra.tici.network.properties.NetConfig.Method;

import e.a0;
import e.q;
import e.v;
import e.w;
import e.y;
import e.z;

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

/**
 * HttpClient built on OkHttp; every client it makes uses 20 second timeouts, no proxy and one
 * retry.
 */
public class OkHttpClientImpl implements HttpClient {

    public static final String TAG = "d";

    /**
     * Shared client handed out by getClient(true); getClient(false) builds a new one on each call.
     */
    public w client;

    public OkHttpClientImpl() {
        w.b_2 builder = new w.b_2()
                .c(20, TimeUnit.SECONDS)
                .h(20, TimeUnit.SECONDS)
                .j(20, TimeUnit.SECONDS)
                .g(Proxy.NO_PROXY)
                .a(new RetryInterceptor(1));
        this.client = builder.b();
    }

    /**
     * Builds a client whose SSL socket factory comes from the given certificate streams, with
     * otherwise the same settings as the shared client.
     */
    public static w createClient(InputStream... certificates) {
        SSLSocketFactory sslSocketFactory = SslUtils.createSocketFactory(certificates, null, null);
        w.b_2 builder = new w.b_2()
                .c(20, TimeUnit.SECONDS)
                .h(20, TimeUnit.SECONDS)
                .j(20, TimeUnit.SECONDS)
                .g(Proxy.NO_PROXY)
                .a(new RetryInterceptor(1))
                .i(sslSocketFactory);
        return builder.b();
    }

    @Override
    public ResponseResult postJson(String url, Map<String, Object> data, Map<String, Object> headers, boolean trustAll, String charset)
            throws ConnectionException, NotNetworkException, ReqErrorException, ReqTimeoutException, RespTimeoutException {
        y request = buildRequest(url, data, headers, NetConfig.Method.POST_JSON);
        return execute(getClient(trustAll), request, charset);
    }


    @Override
    public ResponseResult get(String url, Map<String, Object> data, Map<String, Object> headers, boolean trustAll, String charset)
            throws ConnectionException, NotNetworkException, ReqErrorException, ReqTimeoutException, RespTimeoutException {
        y request = buildRequest(url, data, headers, NetConfig.Method.GET);
        return execute(getClient(trustAll), request, charset);
    }


    /**
     * Fails at once with NotNetworkException when offline, before any request is built.
     */
    public final y buildRequest(@NonNull String url, Map<String, Object> params, Map<String, Object> headers, NetConfig.Method method) throws NotNetworkException {
        if (!NetworkUtils.isConnected(AppContext.getAppContext())) {
            throw new NotNetworkException(AppContext.getString2(R.string.no_network));
        }
        y.a_2 builder = new y.a_2();
        String urlDescribe = "URL = ";
        String param = "HEAD =  ";
        if (method == NetConfig.Method.GET) {
            String query = buildQueryString(params);
            // A "?" is added only when the URL lacks one and the query is non-empty, e.g. "/a"
            // with {k=1} gives "/a?k=1".
            if (!url.endsWith("?") && !TextUtils.isEmpty(query)) {
                url = url + "?";
            }
            url = url + query;
            Logger.infoLong(TAG, urlDescribe + url);
            builder.i(url).c();
        } else if (method == NetConfig.Method.POST) {
            z body = buildFormBody(params);
            Logger.infoLong(TAG, urlDescribe + url);
            builder.i(url).g(body);
        } else if (method == NetConfig.Method.POST_JSON) {
            z body = buildJsonBody(params);
            Logger.infoLong(TAG, urlDescribe + url);
            builder.i(url).g(body);
        }
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, Object> map : headers.entrySet()) {
                Logger.infoLong(TAG, param + map.getKey() + ":" + map.getValue());
                // Header values are turned into strings by concatenation, so null becomes "null".
                builder.d(map.getKey(), "" + map.getValue());
            }
        }
        return builder.b();
    }

    public final ResponseResult execute(w client, y request, String charset) throws ConnectionException, ReqErrorException, ReqTimeoutException, RespTimeoutException {
        ResponseResult result = null;
        InputStream in = null;
        try {
            a0 response = client.a(request).T();
            String returnJson = null;
            // Brotli bodies are read whole and decompressed by hand; the bytes are then turned
            // into text with the platform default charset.
            if ("br".equalsIgnoreCase(response.Q().c("content-encoding"))) {
                byte[] body = response.a().c();
                byte[] decompressed = Brotli.decompress(body);
                Logger.debugLong(TAG, "BR 解析 = " + decompressed.length);
                returnJson = new String(decompressed);
            } else {
                in = response.a().a();
                // For other encodings the charset comes from content-type and is handed to the
                // decoder along with the caller's charset.
                String respContentType = response.Q().c("content-type");
                String responseCharset = parseCharset(respContentType);
                String format = "content-type = %s ; responseCharset = %s";
                Logger.debugLong(TAG, String.format(format, respContentType, responseCharset));
                returnJson = ResponseDecoder.decode(in, charset, responseCharset);
            }
            result = new ResponseResult();
            // Any HTTP status, including error statuses, is returned here and not thrown.
            result.setCode(response.d());
            result.setMessage(response.S());
            result.setResult(returnJson);
            result.setHeaders(response.Q().i());

        } catch (IOException e) {
            e.printStackTrace();
            // Order matters: the specific timeout and connection types are checked before the
            // generic IOException case.
            if (e instanceof ConnectTimeoutException) {
                throw new ReqTimeoutException(AppContext.getString2(R.string.req_timeout));
            } else if (e instanceof SocketTimeoutException) {
                throw new RespTimeoutException(AppContext.getString2(R.string.resp_timeout));
            } else if (e instanceof ConnectException) {
                throw new ConnectionException(AppContext.getString2(R.string.conn_exception));
            } else {
                throw new ReqErrorException(AppContext.getString2(R.string.req_error) + ":" + e.getClass().getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ReqErrorException(AppContext.getString2(R.string.req_error) + ":" + e.getClass().getName());
        } finally {
            // Only the stream from the non-Brotli path needs closing here.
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
     * d(false) and e(false).
     */
    public final w getClient(boolean trustAll) {
        w client = null;
        if (trustAll) {
            client = this.client;
        } else {
            w.b_2 builder = new w.b_2()
                    .c(20, TimeUnit.SECONDS)
                    .h(20, TimeUnit.SECONDS)
                    .j(20, TimeUnit.SECONDS)
                    .g(Proxy.NO_PROXY)
                    .d(false)
                    .e(false)
                    .a(new RetryInterceptor(1));
            client = builder.b();
        }
        return client;
    }

    /**
     * Joins entries as key=value& and drops the final "&", e.g. {a=1,b=2} gives "a=1&b=2"; empty
     * or null gives "". Values are not URL-encoded.
     */
    public final String buildQueryString(Map<String, Object> params) {
        String query = "";
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> map : params.entrySet()) {
                query = query + map.getKey() + "=" + map.getValue() + "&";
                Logger.infoLong(TAG, "params ：  " + map.getKey() + "=" + map.getValue());
            }
            query = query.substring(0, query.length() - 1);
        }
        return query;
    }

    /**
     * Form field values are turned into strings by concatenation.
     */
    public final z buildFormBody(Map<String, Object> params) {
        q.a_2 builder = new q.a_2();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> map : params.entrySet()) {
                builder.a(map.getKey(), "" + map.getValue());
                Logger.infoLong(TAG, "params ：  " + map.getKey() + "=" + map.getValue());
            }
        }
        return builder.b();
    }


    /**
     * A key that JSONObject rejects is logged and skipped, and the remaining keys are still added.
     */
    public final z buildJsonBody(Map<String, Object> params) {
        JSONObject json = new JSONObject();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> map : params.entrySet()) {
                try {
                    json.put(map.getKey(), map.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.infoLong(TAG, "params ：  " + map.getKey() + "=" + map.getValue());
            }
        }

        // Content type comes from the MEDIA_JSON setting; an empty map sends "{}".
        z body = z.c(v.d(NetConfig.Media.MEDIA_JSON.getValue()), String.valueOf(json));
        return body;
    }

    // Extracts the upper-cased charset from a content-type header, or "" if none is given.
    public final String parseCharset(String input) {
        String charset = "";
        try {
            if (!TextUtils.isEmpty(input)) {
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
