package app.api.callback;

import app.api.core.ResultCallback;

/**
 * Update takes max and alias as strings; query is keyed by seal rather than id.
 */
public interface UpdateQueryCallback {
    void update(String token, String id, String max, String alias, ResultCallback<String, String> callback);
    void query(String token, String seal, ResultCallback<String, String> callback);
}
