package app.api.impl;

import android.text.TextUtils;

import app.account.AppUpdateManager;
import app.api.callback.ListenerTen;
import app.api.core.ResultCallback;
import app.cache.CacheManager;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.network.api.AutocueApi;

import com.beltatra.tici.module.bean.SysConfig;
import com.beltatra.tici.network.exception.ParseDataException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pulls a config group list and spreads each known key into AppUpdateManager or CacheManager.
 */
public class ConfigSyncRepository implements ListenerTen {
    public static final String TAG = ConfigSyncRepository.class.getSimpleName();

    @Override
    public void syncConfig(String configGroup, final ResultCallback<String, String> listener) {
        AutocueApi.getSysConfigList(configGroup, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult info) {
                parseConfig(info, listener);
            }

            @Override
            public void onError(String errorCode, Exception e) {
                if (listener != null) {
                    listener.onFailure(errorCode, e);
                }
            }
        });
    }

    /**
     * For code 200, each entry in data.list is routed by its lower-cased key. Unknown keys, empty
     * keys and entries that do not map to SysConfig are skipped. A missing data or list object
     * throws and goes to onFailure. Entries before a failing one are already stored, since each
     * write happens immediately.
     */
    public final void parseConfig(ResponseResult info, final ResultCallback<String, String> listener){
        try {
            String result = info.getResult();
            Logger.debugLong(TAG, "RESULT = "+result);
            JSONObject jsonObject = new JSONObject(result);
            int status_code = jsonObject.optInt("code");
            String tips = jsonObject.optString("tips");
            if(status_code == 200){
                JSONObject dataJson = jsonObject.getJSONObject("data");
                JSONArray configArray = dataJson.getJSONArray("list");
                // optJSONObject returns null for a non-object entry. itemObj.toString() then
                // throws, which aborts the remaining entries.
                for (int i=0;i<configArray.length();i++){
                    JSONObject itemObj = configArray.optJSONObject(i);
                    SysConfig sysConfig = JsonUtils.fromJson(itemObj.toString(), SysConfig.class);
                    if(sysConfig != null){
                        String key = sysConfig.getKey();
                        String value = sysConfig.getValue();
                        if(TextUtils.isEmpty(key)){
                            continue;
                        }
                        // Matching is case-insensitive on the key, so "DY_COOKIE" and "dy_cookie"
                        // both hit the same case.
                        switch (key.toLowerCase()){
                            case "autocue_android_force_code":{
                                // An empty force or newest version code falls back to "1", so
                                // AppUpdateManager always receives a non-empty value for these two
                                // keys.
                                if(TextUtils.isEmpty(value)){
                                    value = "1";
                                }
                                AppUpdateManager.getInstance().setForceVersion(value);
                            }
                            break;
                            case "autocue_android_version_code":{
                                if(TextUtils.isEmpty(value)){
                                    value = "1";
                                }
                                AppUpdateManager.getInstance().setNewestVersion(value);
                            }
                            break;
                            // Version name, info and download URL are stored as given, even when
                            // empty.
                            case "autocue_android_version_name":{
                                AppUpdateManager.getInstance().setVersionName(value);
                            }
                            break;
                            case "autocue_android_version_info":{
                                AppUpdateManager.getInstance().setTips(value);
                            }
                            break;
                            case "autocue_share_tips":{
                                Logger.debugLong(TAG, "SAVE_AUTOCUE_SHARE_TIPS："+value);
                                CacheManager.getInstance().putString("AUTOCUE_SHARE_TIPS", value);
                            }
                            break;
                            case "autocue_sale":{
                                Logger.debugLong(TAG, "SAVE_AUTOCUE_SALE："+value);
                                CacheManager.getInstance().putString("AUTOCUE_SALE", value);
                            }
                            break;
                            case "autocue_share":{
                                Logger.debugLong(TAG, "SAVE_AUTOCUE_SHARE："+value);
                                CacheManager.getInstance().putString("AUTOCUE_SHARE", value);
                            }
                            break;
                            case "autocue_android_auto_url":{
                                AppUpdateManager.getInstance().setDownUrl(value);
                            }
                            break;

                            case "dy_cookie":{
                                // Cookie values are kept out of the log. Only a placeholder is
                                // printed, while the raw value is still cached.
                                Logger.debugLong(TAG, "DY_COOKIE：<hidden>");
                                CacheManager.getInstance().putString("DY_COOKIE", value);
                            }
                            break;

                            case "dy_video_cookie":{
                                Logger.debugLong(TAG, "DY_VIDEO_COOKIE：<hidden>");
                                CacheManager.getInstance().putString("DY_VIDEO_COOKIE", value);
                            }
                            break;

                            case "user_agent":{
                                Logger.debugLong(TAG, "USER_AGENT："+value);
                                CacheManager.getInstance().putString("USER_AGENT", value);
                            }
                            break;

                            case "xg_cookie":{
                                Logger.debugLong(TAG, "XG_COOKIE：<hidden>");
                                CacheManager.getInstance().putString("XG_COOKIE", value);
                            }
                            break;
                            case "dy_a_bogus":{
                                Logger.debugLong(TAG, "DY_A_BOGUS："+value);
                                CacheManager.getInstance().putString("DY_A_BOGUS", value);
                            }
                            break;

                            case "xhs_cookie":{
                                Logger.debugLong(TAG, "XHS_COOKIE：<hidden>");
                                CacheManager.getInstance().putString("XHS_COOKIE", value);
                            }
                            break;

                            case "pc_user_agent":{
                                Logger.debugLong(TAG, "PC_USER_AGENT："+value);
                                CacheManager.getInstance().putString("PC_USER_AGENT", value);
                            }
                            break;

                        }
                    }
                }
                // onSuccess(tips) fires after the loop even if no entry matched any key.
                if(listener != null){
                    listener.onSuccess(tips);
                }
            }else{
                if(listener != null){
                    listener.onError(tips);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            if(listener != null){
                String message = e.getMessage();
                listener.onFailure(message,new ParseDataException(message));
            }
        }
    }
}
