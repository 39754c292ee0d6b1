package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.SalesUser;

import java.util.List;

/**
 * reportAppName returns a raw string; getSalesUsers returns a parsed page for a time range.
 */
public interface SalesUserCallback {
    void reportAppName(String token, ResultCallback<String, String> callback);
    void getSalesUsers(String startTime, String endTime, int page, int limit, ResultCallback<List<SalesUser>, String> callback);
}
