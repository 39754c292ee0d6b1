/*
 * Combines user, recharge and payment lookups: user info, the recharge list and promotion-code
 * checks deliver parsed beans asynchronously, createPrepay yields a WXPrepay, and
 * getDefaultComboVersions returns its list synchronously. createPrepay is the one asynchronous
 * call with no token argument, and every asynchronous call carries a String on failure.
 */
package app.api.callback;

import app.api.core.ResultCallback;

import com.beltatra.tici.module.bean.ComboVersion;
import com.beltatra.tici.module.bean.PromotionCodeDetail;
import com.beltatra.tici.module.bean.RechargeListData;
import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.wxapi.WXPrepay;

import java.util.List;

public interface PaymentCallback {
    void loadUserInfo(String token, String id, ResultCallback<User, String> callback);
    void createPrepay(String rechargeId, String comboId, String payType, String spm, String from, String comfrom, ResultCallback<WXPrepay, String> callback);
    void loadRechargeList(String token, String type, ResultCallback<RechargeListData, String> callback);
    void checkPromotionCode(String token, String goodsType, String code, ResultCallback<PromotionCodeDetail, String> callback);
    List<ComboVersion> getDefaultComboVersions();
}
