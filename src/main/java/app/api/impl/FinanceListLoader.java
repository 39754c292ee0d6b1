/*
 * Fetches one page of a user's finance records and turns the JSON reply into FinanceDetail objects
 * for a ResultCallback. loadPage starts the request through AutocueApi.getFinanceList. A delivered
 * reply goes through dispatchResponse to parseFinanceList, which ends in exactly one of three
 * calls: onSuccess with the list, onError with the server's tips, or onFailure when the reply
 * can't be parsed. A null callback is accepted on every path and only suppresses reporting.
 */
package app.api.impl;

import app.api.callback.FinanceDetailCallback;
import app.api.core.ResultCallback;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.network.api.AutocueApi;

import com.beltatra.tici.module.bean.FinanceDetail;
import com.beltatra.tici.network.exception.ParseDataException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinanceListLoader implements FinanceDetailCallback {

    public static final String TAG = "z";


    @Override
    public void loadPage(final String userId, final String signPass, final int page, final int size,
                                final ResultCallback<List<FinanceDetail>, String> callback) {
        // Transport errors go straight to onFailure with the original exception; only replies the
        // request layer delivered through onSuccess reach the parser.
        AutocueApi.getFinanceList(userId, signPass, page, size, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult responseResult) {
                dispatchResponse(FinanceListLoader.this, responseResult, callback);
            }

            @Override
            public void onError(String msg, Exception e) {
                if (callback != null) {
                    callback.onFailure(msg, e);
                }
            }

        });


    }

    /**
     * Static hop that lets the anonymous Callback reach this instance's parser; it adds no logic.
     */
    public static void dispatchResponse(FinanceListLoader loader, ResponseResult responseResult, ResultCallback<List<FinanceDetail>, String> callback) {
        loader.parseFinanceList(responseResult, callback);
    }

    public final void parseFinanceList(ResponseResult responseResult, ResultCallback<List<FinanceDetail>, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);
            JSONObject object = new JSONObject(result);
            // optInt gives 0 when "code" is absent, so a reply without a code takes the onError
            // branch rather than failing to parse.
            int code = object.optInt("code");
            String tips = object.optString("tips");

            if (code == 200) {

                // getJSONObject and getJSONArray throw when "data" or "list" is missing, which
                // lands in the catch block and reports onFailure, not onError.
                JSONObject data = object.getJSONObject("data");

                JSONArray list = data.getJSONArray("list");

                int all = data.optInt("all");
                final List<FinanceDetail> strList = new ArrayList<>();
                if (list.length() > 0) {

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject jsonObject = list.getJSONObject(i);
                        FinanceDetail financeDetail = JsonUtils.fromJson(jsonObject.toString(), FinanceDetail.class);
                        // Every record carries the total from "all": with all = 37 and a ten-item
                        // list, ten FinanceDetails each get setAll(37). An empty list still
                        // reports onSuccess with an empty list.
                        financeDetail.setAll(all);
                        strList.add(financeDetail);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(strList);
                }
            } else {
                if (callback != null) {
                    callback.onError(tips);
                }
            }

        }  catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // Any exception while parsing is rewrapped as a ParseDataException that carries
                // the same message.
                callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
            }
        }
    }

}
