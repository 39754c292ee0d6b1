package app.api.callback;

import app.api.core.ResultCallback;

/**
 * Remove takes no callback, so the caller gets no result or error from it.
 */
public interface ListenerFour {
    void sendCaptcha(String token, int value, ResultCallback<String, String> callback);
    void alterPhone(String seal, String key, String value, String salt, ResultCallback<String, String> callback);
    void savePhone(String token, String key, String seal);
}
