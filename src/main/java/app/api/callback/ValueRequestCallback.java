package app.api.callback;

import app.api.core.ResultCallback;

/**
 * Remove takes no callback, so the caller gets no result or error from it.
 */
public interface ValueRequestCallback {
    void setValue(String token, int value, ResultCallback<String, String> callback);
    void request(String seal, String key, String value, String salt, ResultCallback<String, String> callback);
    void remove(String token, String key, String seal);
}
