package app.api.callback;

import app.api.core.ResultCallback;

import java.util.Map;

/**
 * The error side of the callback carries a map instead of a plain message.
 */
public interface ListenerEight {
    void saveScript(String token, String type, long sessionId, String jmKey, int fallback, ResultCallback<String, Map<String, Object>> callback);
}
