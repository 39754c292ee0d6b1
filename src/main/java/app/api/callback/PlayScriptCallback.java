/*
 * Four of the play-script calls report through ResultCallback, and createPlayScript alone carries
 * a Map<String, Object> on failure instead of a String. The two cache methods take a type plus a
 * PlayScript list, and the tutorial pair works directly without any callback.
 */
package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.PlayScript;

import java.util.List;
import java.util.Map;

public interface PlayScriptCallback {
    void submitPlayScript(String token, String id, int repeatCount, ResultCallback<String, String> callback);
    void createPlayScript(String token, String type, long id, String jmKey, int remainingCount, ResultCallback<String, Map<String, Object>> callback);
    void cachePlayScripts(String type, List<PlayScript> scriptList);
    void fetchPlayScripts(String token, String keyword, int playCount, int listSize, ResultCallback<List<PlayScript>, String> callback);
    boolean shouldShowTutorialVideo();
    void recordTutorialSkipTime();
    void verifyPlayScript(String token, String type, long id, ResultCallback<String, String> callback);
    void cacheLocalPlayScripts(String type, List<PlayScript> scriptList);
}
