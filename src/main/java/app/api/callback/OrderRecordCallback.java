/*
 * Fetches one page of OrderRecordDetail items filtered by keyword and order number, delivered as a
 * parsed list.
 */
package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.OrderRecordDetail;

import java.util.List;

public interface OrderRecordCallback {
    void fetchOrderRecords(String token, String keyword, String orderNo, int page, int limit, ResultCallback<List<OrderRecordDetail>, String> callback);
}
