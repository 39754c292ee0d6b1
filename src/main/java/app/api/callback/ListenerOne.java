/*
 * Groups six asynchronous calls that each take a token first and report a raw String result
 * through ResultCallback; fetchDetail, updateItem and resolveVideoAddress also take an item id,
 * and updateItem adds an enabled flag.
 */
package app.api.callback;

import app.api.core.ResultCallback;

public interface ListenerOne {
    void fetchDetail(String token, String id, ResultCallback<String, String> callback);
    void fetchSummary(String token, ResultCallback<String, String> callback);
    void updateItem(String token, String id, boolean enabled, ResultCallback<String, String> callback);
    void resolveVideoAddress(String token, String id, ResultCallback<String, String> callback);
    void loadList(String token, ResultCallback<String, String> callback);
    void clearItems(String token, ResultCallback<String, String> callback);
}
