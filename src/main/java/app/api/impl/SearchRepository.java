package app.api.impl;

import android.text.TextUtils;

import app.api.callback.SearchResultCallback;
import app.api.core.ResultCallback;
import app.cache.CacheManager;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.DecimalUtils;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.log.util.RegexUtils;
import app.network.api.ApiClient;
import app.network.api.AutocueApi;

import com.beltatra.tici.module.bean.HASearchResultItem;
import com.beltatra.tici.module.bean.SysConfig;
import com.beltatra.tici.network.exception.ParseDataException;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SearchResultCallback with two requests: a single config value and a paged video
 * search. Both report through a ResultCallback that may be null.
 */
public class SearchRepository implements SearchResultCallback {
    public static final String TAG = SearchRepository.class.getSimpleName();

    @Override
    public void removeCookie(final String key, final String defaultValue, final ResultCallback<String, String> listener) {
        // The response is parsed on success, and transport errors pass straight to onFailure. The
        // defaultValue argument is passed on to parseConfig as its cache key.
        AutocueApi.getSysConfig(key, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult info) {
                parseConfig(defaultValue, info, listener);
            }

            @Override
            public void onError(String errorCode, Exception e) {
                if (listener != null) {
                    listener.onFailure(errorCode, e);
                }
            }
        });
    }

    @Override
    public void searchVideos(String query, int page, int limit, final String requestKey, final ResultCallback<List<HASearchResultItem>, String> listener) {
        // Fills the search URL template with {0}=query, {1}=page as the offset and {2}=limit as
        // the count. MessageFormat formats numbers with grouping, so a page of 1000 becomes
        // "1,000" in the URL. The second URL is passed to requestWebPage along with the query and
        // requestKey.
        ApiClient.requestWebPage(MessageFormat.format("https://www.douyin.com/aweme/v1/web/general/search/single/?device_platform=webapp&aid=6383&channel=channel_pc_web&search_channel=aweme_general&sort_type=1&publish_time=0&keyword={0}&search_source=tab_search&query_correct_type=1&is_filter_search=1&from_group_id=&offset={1}&count={2}&pc_client_type=1&version_code=170400&version_name=17.4.0&cookie_enabled=true&screen_width=1920&screen_height=1080&browser_language=zh&browser_platform=Win32&browser_name=Chrome&browser_version=106.0.0.0&browser_online=true&engine_name=Blink&engine_version=106.0.0.0&os_name=Windows&os_version=10&cpu_core_num=12&device_memory=8&platform=PC&downlink=10&effective_type=4g&round_trip_time=50&webid=YOUR_WEB_ID&msToken=YOUR_MS_TOKEN",
                query, page, limit),
                MessageFormat.format("https://www.douyin.com/search/{0}?publish_time=0&sort_type=1&source=tab_search&type=general",
                query), requestKey, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult info) {
                // Any parse result, including an empty list, goes to onSuccess. Only exceptions go
                // to onFailure.
                parseSearchResult(info, listener);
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
     * Stores data.value under the given key only when code is 200 and the data object maps to a
     * SysConfig. If SysConfig is null, nothing is cached but onSuccess(tips) still fires. A
     * non-200 code reports tips via onError. Bad JSON or a missing data object ends in onFailure
     * with a ParseDataException.
     */
    public final void parseConfig(String key, ResponseResult info, final ResultCallback<String, String> listener){
        try {
            String result = info.getResult();
            Logger.debugLong(TAG, "RESULT = "+result);
            JSONObject jsonObject = new JSONObject(result);
            int status_code = jsonObject.optInt("code");
            String tips = jsonObject.optString("tips");
            if(status_code == 200){
                // getJSONObject throws when "data" is absent, which sends a 200 response without
                // data into the catch block.
                JSONObject dataJson = jsonObject.getJSONObject("data");
                SysConfig sysConfig = JsonUtils.fromJson(dataJson.toString(), SysConfig.class);
                if(sysConfig != null){
                    String key_value = sysConfig.getValue();
                    Logger.debugLong(TAG, "CACHE_KEY = "+key+" | CACHE_VALUE = "+key_value);
                    CacheManager.getInstance().putString(key, key_value);
                }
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

    /**
     * Builds one HASearchResultItem per data entry that holds an "aweme_info" object. Entries
     * without it are skipped silently. A nonzero status_code, or an absent or empty data array,
     * yields an empty list passed to onSuccess, not an error.
     */
    public final void parseSearchResult(ResponseResult info, final ResultCallback<List<HASearchResultItem>, String> listener) {
        try {
            String result = info.getResult();
            Logger.debugLong(TAG, "RESULT = "+result);
            JSONObject jsonObject = new JSONObject(result);
            int status_code = jsonObject.optInt("status_code");
            List<HASearchResultItem> resultList = new ArrayList<>();
            if (status_code == 0){
                // has_more is response-wide, so every item in the list carries the same hasMore
                // flag.
                int has_more = jsonObject.optInt("has_more");
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if(null != dataArray && dataArray.length() > 0){
                    int arrayLen = dataArray.length();
                    for (int i=0;i<arrayLen;i++){
                        JSONObject dataObj = dataArray.optJSONObject(i);
                        if(null != dataObj){
                            JSONObject awemeInfo = dataObj.optJSONObject("aweme_info");
                            if(null != awemeInfo){
                                HASearchResultItem searchResultItem = new HASearchResultItem();
                                String desc = awemeInfo.optString("desc");
                                String aweme_id = awemeInfo.optString("aweme_id");
                                JSONObject statistics = awemeInfo.optJSONObject("statistics");
                                // A missing statistics object leaves the count at 0. The text then
                                // reads "0".
                                long digg_count = 0,like_count = 0;
                                if(null != statistics){
                                     digg_count = statistics.optLong("digg_count");
                                }
                                like_count = digg_count;
                                String like_str = like_count + "";
                                // Counts of 10000 or more are shown in units of 10000 with one
                                // decimal. For example, 123456 / 10000 gives 12.3456, which rounds
                                // to 12.3 and is shown as "12.3w". Below 10000 the plain number is
                                // used, such as "9999".
                                if(like_count >= 10000) {
                                    Number digg_divide = DecimalUtils.divideDouble(like_count, 10000.0, 1, BigDecimal.ROUND_HALF_DOWN);
                                    like_str = digg_divide.floatValue() + "w";
                                }
                                String share_url = "";
                                JSONObject share_info = awemeInfo.optJSONObject("share_info");
                                if(null != share_info){
                                    share_url = share_info.optString("share_url");
                                }
                                long duration = 0;
                                JSONObject videoObj = awemeInfo.optJSONObject("video");
                                String pic_url = "";
                                String url = "";
                                // Without a video object, pic_url, url and duration stay empty or
                                // 0, so the item is marked as not a video.
                                if(null != videoObj){
                                    pic_url = "";
                                    duration = videoObj.optLong("duration");
                                    JSONObject picListObj = videoObj.optJSONObject("cover");
                                    if(null != picListObj){
                                        JSONArray picArray = picListObj.optJSONArray("url_list");
                                        if(null !=picArray && picArray.length() > 0){
                                            // Only the first cover URL is used.
                                            pic_url = picArray.optString(0);
                                        }
                                    }
                                    String page_url = "";
                                    JSONObject play_addr = videoObj.optJSONObject("play_addr");
                                    if(null != play_addr){
                                        JSONArray play_url_list = play_addr.optJSONArray("url_list");
                                        if(null != play_url_list && play_url_list.length() > 0){
                                            int play_arr_len = play_url_list.length();
                                            for (int j=0;j<play_arr_len;j++){
                                                String url_item = play_url_list.optString(j);
                                                String matched = RegexUtils.findFirstMatch(url_item, "https?://www\\.(ies)?douyin\\.com[\\d/\\?=_a-zA-Z@&%-]+");
                                                if(!TextUtils.isEmpty(matched)){
                                                    page_url = matched;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    url = page_url;
                                }
                                searchResultItem.setPicUrl(pic_url);
                                searchResultItem.setUrl(url);
                                searchResultItem.setShareUrl(share_url);
                                searchResultItem.setVid(aweme_id);
                                searchResultItem.setTitle(desc);
                                searchResultItem.setLike(like_count);
                                searchResultItem.setLikeText(like_str);
                                searchResultItem.setDuration(duration);
                                // An item counts as a video only when its duration is positive.
                                searchResultItem.setVideo(duration > 0);
                                searchResultItem.setHasMore(has_more != 0);
                                resultList.add(searchResultItem);
                            }
                        }
                    }
                }
            }
            if(listener != null){
                listener.onSuccess(resultList);
            }
        }catch (Exception e){
            // Any parsing exception discards items already collected and reports onFailure instead
            // of a partial list.
            e.printStackTrace();
            if(listener != null){
                String message = e.getMessage();
                listener.onFailure(message,new ParseDataException(message));
            }
        }
    }
}
