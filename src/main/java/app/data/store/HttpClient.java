/*
 * Abstracts blocking HTTP calls that each return a ResponseResult holding status code, message,
 * headers and body text. Each call takes a URL, parameters, headers, a trustAll flag and a
 * requested charset. Failures surface as one of five checked exceptions: no network, connection
 * failure, request error, request timeout and response timeout.
 */
package app.data.store;

import com.beltatra.tici.network.exception.ConnectionException;
import com.beltatra.tici.network.exception.NotNetworkException;
import com.beltatra.tici.network.exception.ReqErrorException;
import com.beltatra.tici.network.exception.ReqTimeoutException;
import com.beltatra.tici.network.exception.RespTimeoutException;

import java.util.Map;

public interface HttpClient {
   ResponseResult postJson(String url, Map<String, Object> params, Map<String, Object> headers,
                            boolean trustAll, String charset) throws ConnectionException, NotNetworkException, ReqErrorException, ReqTimeoutException, RespTimeoutException;
    ResponseResult get(String url, Map<String, Object> params, Map<String, Object> headers,
                            boolean trustAll, String charset) throws ConnectionException, NotNetworkException, ReqErrorException, ReqTimeoutException, RespTimeoutException;
}
