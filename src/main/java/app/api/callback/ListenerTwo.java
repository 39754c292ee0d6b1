/*
 * Requests a password change for a token and id, reporting a String result.
 */
package app.api.callback;

import app.api.core.ResultCallback;

public interface ListenerTwo {
    void alterPassword(String token, String id, String remark, ResultCallback<String, String> callback);
}
