/*
 * Issues play script requests through AutocueApi, stores play script lists in CacheManager on a
 * background executor, and decides when the tutorial video should appear. Each request method
 * passes its response to one of four parse methods. Each of these logs the body, checks for code
 * 200 and reports through ResultCallback: onSuccess with parsed data, onError with the server's
 * tips (or a code/tips map for creation), or onFailure for transport errors and unparseable
 * bodies. shouldShowTutorialVideo and recordTutorialSkipTime share one cached timestamp in
 * seconds, so the show check depends on the time last recorded.
 */
package app.api.impl;

import app.api.core.ResultCallback;
import app.network.api.AutocueApi;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.account.UserSession;
import app.cache.CacheManager;
import app.api.callback.PlayScriptCallback;

import app.concurrent.TaskExecutor;

import com.beltatra.tici.module.bean.PlayScript;
import com.beltatra.tici.network.exception.ParseDataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 剧本仓库类：负责处理剧本相关请求、缓存及教程引导
 */
public class PlayScriptRepository implements PlayScriptCallback {
    private static final String TAG = PlayScriptRepository.class.getSimpleName();


    @Override
    public void submitPlayScript(String userId, String playScriptId, int days, final ResultCallback<String, String> callback) {
        // parseStatusResult judges the outcome only by the response code, and the caller receives
        // the tips text in both branches.
        AutocueApi.addUserCount(userId, playScriptId, days, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                // 操作结果
                parseStatusResult(result, callback);
            }

            @Override
            public void onError(String errorMessage, Exception e) {
                if (callback != null) callback.onFailure(errorMessage, e);
            }
        });
    }


    @Override
    public void createPlayScript(String userId, String playScriptId, long time, String title, int days, final ResultCallback<String, Map<String, Object>> callback){
        // On success the caller gets the new play script id. On a non-200 code it gets a map, so
        // it can branch on the numeric code as well as on the tips.
        AutocueApi.editPlayScript(userId, playScriptId, time, title, days, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                // 操作结果
                parsePlayScriptId(result, callback);
            }

            @Override
            public void onError(String errorMessage, Exception e) {
                if (callback != null) callback.onFailure(errorMessage, e);
            }
        });
    }

    @Override
    public void cachePlayScripts(String userId, List<PlayScript> list) {
        // 缓存数据
        TaskExecutor.getInstance().execute(() -> {
            String result = "";
            // An empty list is stored as an empty string rather than a JSON array, and it still
            // overwrites any earlier cached list for this user.
            if (list.size() > 0) {
                result = JsonUtils.toJson(list);
            }
            // Keyed per user, separate from the play_script_local_ entries written by
            // cacheLocalPlayScripts, so the two caches never overwrite each other.
            String cacheKey = "play_script_" + userId;
            CacheManager.getInstance().putString(cacheKey, result);
        });
    }

    @Override
    public void fetchPlayScripts(String userId, String deviceId, int page, int limit, final ResultCallback<List<PlayScript>, String> callback) {
        AutocueApi.getPlayScriptList(userId, deviceId, page, limit, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                // 解析剧本列表结果
                parsePlayScriptList(result, callback);
            }

            @Override
            public void onError(String errorMessage, Exception e) {
                if (callback != null) {
                    callback.onFailure(errorMessage, e);
                }
            }
        });
    }

    @Override
    public boolean shouldShowTutorialVideo() {
        UserSession session = UserSession.getInstance();
        // Users with vip 2 or higher never see the video. Below that, a stored time of 0 means
        // nothing has been recorded yet, and the video is shown.
        if (session.getVip() < 2) {
            long time = CacheManager.getInstance().getLong("auto_skip_to_tutorial_video_time", 0L);
            if (time == 0) {
                return true;
            } else {
                long now = System.currentTimeMillis() / 1000;
                // Both timestamps are in seconds, so the window is 604800 seconds (7 days). A skip
                // recorded 604800 or more seconds ago shows the video again; one recorded a day
                // ago does not.
                if (now - time >= 7 * 24 * 60 * 60) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void recordTutorialSkipTime() {
        // Stored in seconds to match the comparison in shouldShowTutorialVideo. A value in
        // milliseconds would make the elapsed time come out negative there, and the video would
        // then never show again.
        long now = System.currentTimeMillis() / 1000;
        CacheManager.getInstance().putLong("auto_skip_to_tutorial_video_time", now);
    }

    @Override
    public void verifyPlayScript(String userId, String playScriptId, long time, final ResultCallback<String, String> callback) {
        // parseTipsResult reads the response only for its code and tips; no data field is
        // required.
        AutocueApi.deletePlayScript(userId, playScriptId, time, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                // 操作结果
                parseTipsResult(result, callback);
            }

            @Override
            public void onError(String errorMessage, Exception e) {
                if (callback != null) callback.onFailure(errorMessage, e);
            }
        });
    }

    @Override
    public void cacheLocalPlayScripts(String userId, List<PlayScript> list) {
        // 缓存数据
        TaskExecutor.getInstance().execute(() -> {
            String result = "";
            if (list.size() > 0) {
                result = JsonUtils.toJson(list);
            }
            // Follows the same empty-list rule and background write as cachePlayScripts, but under
            // the per-user local key.
            String cacheKey = "play_script_local_" + userId;
            CacheManager.getInstance().putString(cacheKey, result);
        });
    }

    /**
     * Reports onSuccess with the server's tips for code 200 and onError with the same field
     * otherwise; parseStatusResult behaves identically.
     */
    public final void parseTipsResult(ResponseResult result, ResultCallback<String, String> callback) {
        try {
            String response = result.getResult();
            Logger.debugLong(TAG, "RESULT = " + response);
            JSONObject resultObject = new JSONObject(response);
            int code = resultObject.optInt("code");
            String tips = resultObject.optString("tips");
            if (code == 200) {
                if (callback != null) callback.onSuccess(tips);
            } else {
                // 错误提示
                if (callback != null) callback.onError(tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
        }
    }

    public final void parsePlayScriptId(ResponseResult result, ResultCallback<String, Map<String, Object>> callback) {
        try {
            String response = result.getResult();
            Logger.debugLong(TAG, "RESULT = " + response);
            JSONObject resultObject = new JSONObject(response);
            int code = resultObject.optInt("code");
            String tips = resultObject.optString("tips");
            if (code == 200) {
                JSONObject data = resultObject.getJSONObject("data");
                // optString falls back to the default when playscriptId is missing, so success can
                // carry an empty id. A missing data object throws instead and becomes onFailure.
                String playScriptId = data.optString("playscriptId", "");
                if (callback != null) callback.onSuccess(playScriptId);
            } else {
                // 错误提示
                if (callback != null) {
                    // The code is stored as an Integer and the tips as a String, so readers of the
                    // map must cast them accordingly.
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", code);
                    map.put("tips", tips);
                    callback.onError(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
        }
    }

    public final void parsePlayScriptList(ResponseResult result, ResultCallback<List<PlayScript>, String> callback) {
        try {
            String response = result.getResult();
            Logger.debugLong(TAG, "RESULT = " + response);
            JSONObject resultObject = new JSONObject(response);
            int code = resultObject.optInt("code");
            String tips = resultObject.optString("tips");
            if (code == 200) {
                JSONObject data = resultObject.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("list");
                // all comes from the data object, not from the items. It is copied onto every
                // parsed PlayScript so each one carries the total, and it is 0 when absent.
                int all = data.optInt("all");
                List<PlayScript> playScriptList = new ArrayList<>();
                // An empty list still reaches onSuccess as an empty ArrayList. Any exception
                // inside the loop, such as from a malformed item, drops the whole page and reports
                // onFailure instead of a partial list.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        PlayScript ps = JsonUtils.fromJson(json.toString(), PlayScript.class);
                        ps.setAll(all);
                        playScriptList.add(ps);
                    }
                }
                if (callback != null) callback.onSuccess(playScriptList);
            } else {
                // 错误提示
                if (callback != null) callback.onError(tips);
            }
        } catch (Exception e) {
            // Also catches exceptions thrown by the callback's own onSuccess or onError, which
            // then receives onFailure as well.
            e.printStackTrace();
            if (callback != null) callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
        }
    }

    public final void parseStatusResult(ResponseResult result, ResultCallback<String, String> callback) {
        try {
            String response = result.getResult();
            Logger.debugLong(TAG, "RESULT = " + response);
            JSONObject resultObject = new JSONObject(response);
            int code = resultObject.optInt("code");
            String tips = resultObject.optString("tips");
            if (code == 200) {
                if (callback != null) callback.onSuccess(tips);
            } else {
                // 错误提示
                if (callback != null) callback.onError(tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
        }
    }
}
