/*
 * A single asynchronous bind call taking token, seal, key and value, with a String result.
 */
package app.api.callback;

import app.api.core.ResultCallback;

public interface ListenerFive {
    void bindAlipay(String token, String seal, String key, String value, ResultCallback<String, String> callback);
}
