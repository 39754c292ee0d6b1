/*
 * Fetches a system config list and a paged customer list through AutocueApi and converts the JSON
 * responses into callback results. parseSysConfigs walks the config list and copies three
 * recognised entries into CacheManager before reporting success. Other code therefore reads those
 * values from the cache, while the callback gets only the tips text. parseSalesUsers builds
 * SalesUser objects tagged with the list total. Both parse methods follow the same outcome rule:
 * onSuccess for code 200, onError with the tips for any other code, and onFailure for transport or
 * parse errors.
 */
package app.api.impl;

import android.text.TextUtils;

import app.api.core.ResultCallback;
import app.network.api.AutocueApi;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.cache.CacheManager;
import app.api.callback.SalesUserCallback;

import com.beltatra.tici.module.bean.SalesUser;
import com.beltatra.tici.module.bean.SysConfig;
import com.beltatra.tici.network.exception.ParseDataException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统配置仓库类：负责处理系统配置、销售数据等
 */
public class SysConfigRepository implements SalesUserCallback {
    private static final String TAG = SysConfigRepository.class.getSimpleName();


    @Override
    public void reportAppName(final String tableName, final ResultCallback<String, String> callback) {
        // tableName is passed straight through to getSysConfigList, and the parsed entries go to
        // the cache, not to the callback.
        AutocueApi.getSysConfigList(tableName, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                // 操作结果
                parseSysConfigs(result, callback);
            }

            @Override
            public void onError(String errorMessage, Exception e) {
                if (callback != null) callback.onFailure(errorMessage, e);
            }
        });
    }



    @Override
    public void getSalesUsers(final String account, final String type, final int page, final int size, final ResultCallback<List<SalesUser>, String> callback) {
        // account, type, page and size are forwarded unchanged; the server does the paging, and
        // the total comes back in the data's all field.
        AutocueApi.getUserList(account, type, page, size, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult result) {
                // 客户列表结果
                parseSalesUsers(result, callback);
            }

            @Override
            public void onError(String errorMessage, Exception e) {
                if (callback != null) callback.onFailure(errorMessage, e);
            }
        });
    }

    public final void parseSysConfigs(ResponseResult result, ResultCallback<String, String> callback) {
        try {
            String response = result.getResult();
            Logger.debugLong(TAG, "RESULT = " + response);
            JSONObject resultObject = new JSONObject(response);
            int code = resultObject.optInt("code");
            String tips = resultObject.optString("tips");
            if (code == 200) {
                JSONObject data = resultObject.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject returns null for an entry that is not an object, and toString
                    // on that null then throws. Entries cached before that point stay written
                    // while the callback gets onFailure.
                    JSONObject json = jsonArray.optJSONObject(i);
                    SysConfig sysConfig = JsonUtils.fromJson(json.toString(), SysConfig.class);
                    if (sysConfig != null) {
                        String key = sysConfig.getKey();
                        String value = sysConfig.getValue();
                        // Keys are lower-cased before matching, so autocue_sale, AUTOCUE_SALE and
                        // Autocue_Sale all reach the same case. Null or empty keys, and keys that
                        // match no case, are skipped without any log.
                        if (!TextUtils.isEmpty(key)) {
                            key = key.toLowerCase();
                            switch (key) {
                                case "autocue_sale": {
                                    Logger.debugLong(TAG, "SAVE_AUTOCUE_SALE："+value);
                                    // The cache keys are upper case while the matched keys are
                                    // lower case, so readers must use the upper-case form.
                                    CacheManager.getInstance().putString("AUTOCUE_SALE", value);
                                }
                                break;
                                case "autocue_share": {
                                    Logger.debugLong(TAG, "SAVE_AUTOCUE_SHARE："+value);
                                    CacheManager.getInstance().putString("AUTOCUE_SHARE", value);
                                }
                                break;
                                case "autocue_share_tips": {
                                    // 分享文字提示
                                    Logger.debugLong(TAG, "SAVE_AUTOCUE_SHARE_TIPS："+value);
                                    CacheManager.getInstance().putString("AUTOCUE_SHARE_TIPS", value);
                                }
                                break;
                            }
                        }
                    }
                }
                // Reached only after the whole list is processed. An empty list still counts as
                // success and leaves the cache untouched.
                if (callback != null) callback.onSuccess(tips);
            } else {
                // 错误提示
                if (callback != null) callback.onError(tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
        }
    }

    public final void parseSalesUsers(ResponseResult result, ResultCallback<List<SalesUser>, String> callback) {
        try {
            String response = result.getResult();
            Logger.debugLong(TAG, "RESULT = " + response);
            JSONObject resultObject = new JSONObject(response);
            int code = resultObject.optInt("code");
            String tips = resultObject.optString("tips");
            if (code == 200) {
                JSONObject data = resultObject.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("list");
                // The total from data is copied onto every SalesUser, and it is 0 when all is
                // missing.
                int all = data.optInt("all");
                List<SalesUser> salesUserList = new ArrayList<>();
                // An empty list produces onSuccess with an empty list. Any failure inside the loop
                // drops the whole page and reports onFailure.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        SalesUser su = JsonUtils.fromJson(json.toString(), SalesUser.class);
                        su.setAll(all);
                        salesUserList.add(su);
                    }
                }
                if (callback != null) callback.onSuccess(salesUserList);
            } else {
                // 错误提示
                if (callback != null) callback.onError(tips);
            }
        } catch (Exception e) {
            // Exceptions thrown by the callback's onSuccess or onError are caught here too, so the
            // callback also gets onFailure.
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
        }
    }
}
