package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.PlayScript;

import java.util.List;
import java.util.Map;

/**
 * save and replace work on local lists; execute reports errors as a map, and isLoaded and refresh
 * are synchronous.
 */
public interface PlayScriptCallback {
    void updateScript(String token, String id, int repeatCount, ResultCallback<String, String> callback);
    void execute(String token, String type, long id, String jmKey, int remainingCount, ResultCallback<String, Map<String, Object>> callback);
    void save(String type, List<PlayScript> scriptList);
    void fetchScripts(String token, String keyword, int playCount, int listSize, ResultCallback<List<PlayScript>, String> callback);
    boolean isLoaded();
    void refresh();
    void remove(String token, String type, long id, ResultCallback<String, String> callback);
    void replace(String type, List<PlayScript> scriptList);
}
