/*
 * Implements app.data.store.HttpClient as a lazily created singleton that forwards postJson and
 * get, with every argument unchanged, to a static delegate. The singleton holds no request state
 * of its own. setDelegate must be called before the first request, because both methods call the
 * delegate directly.
 */
package app.network.proxy;

import app.data.store.ResponseResult;

import com.beltatra.tici.network.exception.ConnectionException;
import com.beltatra.tici.network.exception.NotNetworkException;
import com.beltatra.tici.network.exception.ReqErrorException;
import com.beltatra.tici.network.exception.ReqTimeoutException;
import com.beltatra.tici.network.exception.RespTimeoutException;

import java.util.Map;

public class HttpClient implements app.data.store.HttpClient {

    public static HttpClient instance;

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so setDelegate changes the target for every caller that holds the singleton at once.
     */
    public static app.data.store.HttpClient delegate;

    public static void setDelegate(app.data.store.HttpClient delegate) {
        HttpClient.delegate = delegate;
    }

    @Override
    public ResponseResult postJson(String baseUrl, Map<String, Object> params, Map<String, Object> requestHeaders, boolean timerReq, String timerReqType) throws ConnectionException, NotNetworkException, ReqErrorException, ReqTimeoutException, RespTimeoutException {
        return delegate.postJson(baseUrl, params, requestHeaders, timerReq, timerReqType);
    }

    @Override
    public ResponseResult get(String baseUrl, Map<String, Object> params, Map<String, Object> requestHeaders, boolean timerReq, String timerReqType) throws ConnectionException, NotNetworkException, ReqErrorException, ReqTimeoutException, RespTimeoutException {
        return delegate.get(baseUrl, params, requestHeaders, timerReq, timerReqType);
    }


}
