package app.api.callback;

import app.api.core.ResultCallback;

/**
 * Update takes max and alias as strings; query is keyed by seal rather than id.
 */
public interface WeChatBindModel {
    void submitAuthCode(String token, String id, String max, String alias, ResultCallback<String, String> callback);
    void bindUserInfo(String token, String seal, ResultCallback<String, String> callback);
}
