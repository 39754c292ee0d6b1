/*
 * Sends a log entry keyed by token, id and an integer version, asynchronously.
 */
package app.api.callback;

import app.api.core.ResultCallback;

public interface LogApi {
    void sendLog(String token, String id, int version, ResultCallback<String, String> callback);
}
