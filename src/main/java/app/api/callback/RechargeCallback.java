/*
 * Asynchronous user, prepay and recharge-list lookups, each delivering a parsed bean (User,
 * WXPrepay or RechargeListDataV2) with a String failure type. fetchUser takes a type and mode
 * rather than a token.
 */
package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.RechargeListDataV2;
import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.wxapi.WXPrepay;

public interface RechargeCallback {
    void fetchUser(String type, String mode, ResultCallback<User, String> callback);
    void createPrepay(String rechargeId, String comboId, String size, String spm, String version, String tag, ResultCallback<WXPrepay, String> callback);
    void fetchRechargeList(String token, String userId, ResultCallback<RechargeListDataV2, String> callback);
}
