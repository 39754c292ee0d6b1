/*
 * Fetches the server configuration entries of a given type and applies them locally before
 * reporting success. fetchConfig sends the request, and parseSysConfigList walks data.list,
 * decoding each item to a SysConfig key/value pair and dispatching on the key. Update settings are
 * pushed into the AppUpdateManager singleton, and sale and share texts are stored in CacheManager.
 * Because these writes happen before onSuccess, a callback can read the new values right away. The
 * callback itself receives only the tips text.
 */
package app.api.impl;

import android.text.TextUtils;

import app.account.AppUpdateManager;
import app.api.callback.ListenerSeven;
import app.api.core.ResultCallback;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.cache.CacheManager;
import app.network.api.AutocueApi;

import com.beltatra.tici.module.bean.SysConfig;
import com.beltatra.tici.network.exception.ParseDataException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysConfigApi implements ListenerSeven {

    public static final String TAG = "w";

    @Override
    public void fetchConfig(String type, final ResultCallback<String, String> callback) {
        AutocueApi.getSysConfigList(type, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult responseResult) {
                parseSysConfigList(responseResult, callback);
            }

            @Override
            public void onError(String code, Exception e) {
                if (callback != null) {
                    callback.onFailure(code, e);
                }
            }
        });
    }

    public final void parseSysConfigList(ResponseResult responseResult, ResultCallback<String, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject rootJson = new JSONObject(result);
            int code = rootJson.optInt("code");
            String tips = rootJson.optString("tips");
            if (code == 200) {
                //成功
                JSONObject dataJson = rootJson.getJSONObject("data");
                JSONArray listJson = dataJson.getJSONArray("list");
                // Items are applied in list order, so a key that appears twice is applied twice,
                // and the later value is the one written last. If an item is not an object,
                // optJSONObject returns null and toString throws, which stops the loop with the
                // earlier items already applied.
                for (int i = 0; i < listJson.length(); i++) {
                    SysConfig sysConfig = JsonUtils.fromJson(listJson.optJSONObject(i).toString(), SysConfig.class);
                    // Items that decode to null or have an empty key are skipped without error.
                    if (sysConfig != null) {
                        String key = sysConfig.getKey();
                        String value = sysConfig.getValue();
                        if (!TextUtils.isEmpty(key)) {
                            // Keys are lowercased before matching, so AUTOCUE_SALE and
                            // autocue_sale hit the same case; unknown keys fall to default and are
                            // ignored.
                            switch (key.toLowerCase()) {
                                case "autocue_android_version_code":
                                    // An empty or null version code is stored as "1", so the
                                    // update manager is never given an empty string for it.
                                    if (TextUtils.isEmpty(value)) {
                                        value = "1";
                                    }
                                    AppUpdateManager.getInstance().setNewestVersion(value);
                                    break;

                                case "autocue_android_version_name":
                                    // The version name, download URL and info text are passed on
                                    // as received, empty or null included.
                                    AppUpdateManager.getInstance().setVersionName(value);
                                    break;

                                case "autocue_android_force_code":
                                    // This uses the same default as the version code: an empty or
                                    // null force code becomes "1".
                                    if (TextUtils.isEmpty(value)) {
                                        value = "1";
                                    }
                                    AppUpdateManager.getInstance().setForceVersion(value);
                                    break;

                                case "autocue_android_auto_url":
                                    AppUpdateManager.getInstance().setDownUrl(value);
                                    break;

                                case "autocue_android_version_info":
                                    AppUpdateManager.getInstance().setTips(value);
                                    break;

                                case "autocue_sale":
                                    Logger.debugLong(TAG, "SAVE_AUTOCUE_SALE：" + value);
                                    // Sale and share values are written to the cache under fixed
                                    // upper-case keys, whatever case the server used for the
                                    // config key.
                                    CacheManager.getInstance().putString("AUTOCUE_SALE", value);
                                    break;

                                case "autocue_share":
                                    Logger.debugLong(TAG, "SAVE_AUTOCUE_SHARE：" + value);
                                    CacheManager.getInstance().putString("AUTOCUE_SHARE", value);
                                    break;

                                case "autocue_share_tips":
                                    Logger.debugLong(TAG, "SAVE_AUTOCUE_SHARE_TIPS：" + value);
                                    CacheManager.getInstance().putString("AUTOCUE_SHARE_TIPS", value);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(tips);
                }

            } else {
                if (callback != null) {
                    callback.onError(tips);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                String errorMsg = e.getMessage();
                ParseDataException parseDataException = new ParseDataException(errorMsg);
                callback.onFailure(errorMsg, parseDataException);
            }
        }
    }
}
