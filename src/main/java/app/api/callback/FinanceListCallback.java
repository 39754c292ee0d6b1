/*
 * Same paged FinanceDetail contract as FinanceDetailCallback; FinanceListFetcher implements it on
 * top of AutocueApi.
 */
package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.FinanceDetail;

import java.util.List;

public interface FinanceListCallback {
    void fetchFinanceList(String token, String date, int page, int limit, ResultCallback<List<FinanceDetail>, String> callback);
}
