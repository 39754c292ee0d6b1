/*
 * Loads one page of FinanceDetail items for a token and date, delivered asynchronously through
 * ResultCallback.
 */
package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.FinanceDetail;

import java.util.List;

public interface FinanceDetailCallback {
    void loadPage(String token, String date, int page, int limit, ResultCallback<List<FinanceDetail>, String> callback);
}
