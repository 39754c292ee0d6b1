/*
 * Sends a feedback remark without any token argument, reporting a String result through
 * ResultCallback.
 */
package app.api.callback;

import app.api.core.ResultCallback;

public interface ListenerNine {
    void sendFeedback(String seal, String key, String remark, ResultCallback<String, String> callback);
}
