/*
 * Requests a finance page from AutocueApi, and the network callback parses the JSON envelope into
 * FinanceDetail beans for the caller's ResultCallback. Transport errors go straight to onFailure,
 * and a non-200 code goes to onError with the server's tips. Any parse exception reaches onFailure
 * wrapped in a ParseDataException.
 */
package app.api.impl;

import app.api.callback.FinanceListCallback;
import app.api.core.ResultCallback;
import app.network.api.AutocueApi;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.JsonUtils;
import app.log.util.Logger;

import com.beltatra.tici.module.bean.FinanceDetail;
import com.beltatra.tici.network.exception.ParseDataException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a page of finance details and hands the parsed list to the callback.
 */
public class FinanceListFetcher implements FinanceListCallback {
    public static final String LOG_TAG = FinanceListLoader.class.getSimpleName();

    @Override
    public void fetchFinanceList(String token, String date, int pageSize, int pageNumber, ResultCallback<List<FinanceDetail>, String> callback) {
        // Arguments reach AutocueApi.getFinanceList in the order received; the callback may be
        // null, and each path checks it before use.
        AutocueApi.getFinanceList(token, date, pageSize, pageNumber, new Callback<ResponseResult>() {
            @Override public void onSuccess(ResponseResult result) { parseFinanceList(result, callback); }
            @Override public void onError(String message, Exception e) {
                if (callback != null) callback.onFailure(message, e);
            }
        });
    }

    /**
     * Expects code, tips and data holding all and list; for example code 200 with all 3 and a
     * two-element list yields two FinanceDetail items, each with all set to 3.
     */
    public final void parseFinanceList(ResponseResult result, ResultCallback<List<FinanceDetail>, String> callback) {
        try {
            String str = result.getResult();
            Logger.debugLong(LOG_TAG, "RESULT = " + str);
            JSONObject root = new JSONObject(str);
            // optInt reads a missing code as 0, so a body without code takes the onError branch
            // rather than throwing.
            int code = root.optInt("code");
            String tips = root.optString("tips");

            if (code == 200) {
                JSONObject resultData = root.getJSONObject("data");
                JSONArray arrayList = resultData.getJSONArray("list");
                // A missing all reads as 0, but a missing data or list throws and ends in the
                // catch.
                int openlog = resultData.optInt("all");

                List<FinanceDetail> list = new ArrayList<>();
                if (arrayList.length() > 0) {
                    for (int i = 0; i < arrayList.length(); i++) {
                        String item = arrayList.getJSONObject(i).toString();
                        FinanceDetail detail = JsonUtils.fromJson(item, FinanceDetail.class);
                        // Every item on the page carries the same total, copied from data.all.
                        detail.setAll(openlog);
                        list.add(detail);
                    }
                }
                // An empty list array still succeeds, with an empty list.
                if (callback != null) callback.onSuccess(list);
            } else {
                if (callback != null) callback.onError(tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The try also wraps the callback calls, so an exception thrown inside onSuccess or
            // onError is reported back as a ParseDataException through onFailure.
            if (callback != null) callback.onFailure(e.getMessage(), new ParseDataException(e.getMessage()));
        }
    }
}
