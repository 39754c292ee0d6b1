/*
 * Fetches one page of order records and turns the JSON reply into a list for the caller.
 * fetchOrderRecords sends the request, and a transport error goes straight to onFailure. A
 * delivered reply goes to parseOrderList, which ends in one of three ways: onSuccess with the
 * list, onError with the server's tips text, or onFailure when parsing throws.
 */
package app.api.impl;

import app.api.callback.OrderRecordCallback;
import app.api.core.ResultCallback;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.network.api.AutocueApi;

import com.beltatra.tici.module.bean.OrderRecordDetail;
import com.beltatra.tici.network.exception.ParseDataException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRecordApi implements OrderRecordCallback {
    public static final String TAG = "s0";

    @Override
    public void fetchOrderRecords(String uuid, String nickName, String token, int pageNum, int pageSize, final ResultCallback<List<OrderRecordDetail>, String> callback) {
        // The paging arguments are passed through unchanged, and the callback may be null, so
        // every use of it below is guarded.
        AutocueApi.getOrderList(uuid, nickName, token, pageNum, pageSize, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult responseResult) {
                parseOrderList(responseResult, callback);
            }

            @Override
            public void onError(String code, Exception e) {
                if (callback != null) {
                    callback.onFailure(code, e);
                }
            }
        });

    }

    public final void parseOrderList(ResponseResult responseResult, ResultCallback<List<OrderRecordDetail>, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject rootJson = new JSONObject(result);
            // optInt yields 0 when code is missing, so such a reply takes the onError branch just
            // as code 500 would, with tips that optString turns into an empty string rather than
            // null.
            int code = rootJson.optInt("code");
            String tips = rootJson.optString("tips");
            if (code == 200) {
                //成功
                JSONObject dataJson = rootJson.getJSONObject("data");
                JSONArray listJson = dataJson.getJSONArray("list");
                // The page total sits next to the list rather than in each item, so it is copied
                // onto every parsed record; with all = 37 and three items, each of the three
                // records reports 37.
                int all = dataJson.optInt("all");
                List<OrderRecordDetail> orderList = new ArrayList<>();
                // An empty list still reaches onSuccess, as an empty ArrayList rather than null.
                if (listJson.length() > 0) {
                    for (int i = 0; i < listJson.length(); i++) {
                        OrderRecordDetail orderRecordDetail = JsonUtils.fromJson(listJson.getJSONObject(i).toString(), OrderRecordDetail.class);
                        orderRecordDetail.setAll(all);
                        orderList.add(orderRecordDetail);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(orderList);
                }

            } else {
                if (callback != null) {
                    callback.onError(tips);
                }
            }

        } catch (Exception e) {
            // Any exception in the try block lands here, including a missing data or list key or
            // one thrown by the caller's onSuccess, and is reported as onFailure with its message
            // wrapped in a ParseDataException.
            e.printStackTrace();
            if (callback != null) {
                String errorMsg = e.getMessage();
                ParseDataException parseDataException = new ParseDataException(errorMsg);
                callback.onFailure(errorMsg, parseDataException);
            }
        }
    }
}
