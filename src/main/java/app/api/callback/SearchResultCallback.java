package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.HASearchResultItem;

import java.util.List;

/**
 * removeCookie returns a raw string result, while searchVideos returns parsed items for a page.
 */
public interface SearchResultCallback {
    void removeCookie(String salt, String keyword, ResultCallback<String, String> callback);
    void searchVideos(String token, int page, int limit, String raw, ResultCallback<List<HASearchResultItem>, String> callback);
}
