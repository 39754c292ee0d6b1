/*
 * Syncs configuration for a token; the raw String outcome arrives through ResultCallback.
 */
package app.api.callback;

import app.api.core.ResultCallback;

public interface ListenerTen {
    void syncConfig(String token, ResultCallback<String, String> callback);
}
