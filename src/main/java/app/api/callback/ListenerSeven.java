/*
 * Fetches configuration for a token, returning the raw String result via ResultCallback.
 */
package app.api.callback;

import app.api.core.ResultCallback;

public interface ListenerSeven {
    void fetchConfig(String token, ResultCallback<String, String> callback);
}
