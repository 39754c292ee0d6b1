/*
 * Carries the outcome of one HTTP call: status code, status message, decoded body text and
 * headers. The fields are public and also reachable through getters and setters, and the
 * OkHttp-based client fills all four once a response has been read. toString prints every field
 * for logging.
 */
package app.data.store;

import java.util.List;
import java.util.Map;

public class ResponseResult {

    public String result;

    public int code;

    public String message;

    /**
     * A list per header name because a response may repeat the same header.
     */
    public Map<String, List<String>> headers;

    public int getCode() {
        return code;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ResponseResult{" +
                "result='" + result + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", headers=" + headers +
                '}';
    }
}
