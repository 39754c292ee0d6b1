package app.api.callback;

import app.api.core.ResultCallback;

/**
 * Makes a single call with the token and reports the outcome through the callback.
 */
public interface CallRequestCallback {
    void call(String token, ResultCallback<String, String> callback);
}
