/*
 * Wraps three AutocueApi requests (user info, prepay creation and the recharge combo list) and
 * converts each JSON reply into a typed result for a ResultCallback. Each request method passes
 * transport errors straight to onFailure and hands a received ResponseResult to its matching parse
 * method. Every parse method reads a top-level code and tips: code 200 leads to onSuccess with the
 * parsed object, and other codes lead to onError with tips. Any exception while parsing, or inside
 * the callback, leads to onFailure with a ParseDataException. With a null callback, every outcome
 * is silently dropped.
 */
package app.api.impl;

import app.api.callback.RechargeCallback;
import app.api.core.ResultCallback;
import app.network.api.AutocueApi;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.JsonUtils;
import app.log.util.Logger;

import com.google.gson.reflect.TypeToken;
import com.beltatra.tici.module.bean.MemberCombo;
import com.beltatra.tici.module.bean.PromotionCodeDetail;
import com.beltatra.tici.module.bean.RechargeListDataV2;
import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.network.exception.ParseDataException;
import com.beltatra.tici.wxapi.WXPrepay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeApiImpl implements RechargeCallback {
    public static final String TAG = "o0";

    @Override
    public void fetchUser(String userId, String token, final ResultCallback<User, String> callback) {
        AutocueApi.getUserInfo(userId, token, new Callback<ResponseResult>() {
            @Override
            public void onError(String error, Exception e) {
                if (callback != null) {
                    callback.onFailure(error, e);
                }
            }

            @Override
            public void onSuccess(ResponseResult responseResult) {
                parseUser(responseResult, callback);
            }
        });
    }

    /**
     * Forwards all six order fields unchanged to payRecharge; the reply is expected to carry the
     * prepay object directly under data.
     */
    @Override
    public void createPrepay(String userId, String token, String comboId
            , String tag, String point, String typeCoupon, final ResultCallback<WXPrepay, String> callback) {
        AutocueApi.payRecharge(userId, token, comboId, tag, point, typeCoupon, new Callback<ResponseResult>() {
            @Override
            public void onError(String error, Exception e) {
                if (callback != null) {
                    callback.onFailure(error, e);
                }
            }

            @Override
            public void onSuccess(ResponseResult responseResult) {
                parsePrepay(responseResult, callback);
            }
        });
    }

    @Override
    public void fetchRechargeList(String userId, String token, final ResultCallback<RechargeListDataV2, String> callback) {
        AutocueApi.getRechargeList(userId, token, new Callback<ResponseResult>() {
            @Override
            public void onError(String error, Exception e) {
                if (callback != null) {
                    callback.onFailure(error, e);
                }
            }

            @Override
            public void onSuccess(ResponseResult responseResult) {
                parseRechargeList(responseResult, callback);
            }
        });
    }

    public final void parseUser(final ResponseResult responseResult, final ResultCallback<User, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject resultJSONObject = new JSONObject(result);
            // A missing or non-numeric code reads as 0 and so goes to onError, not to the catch.
            int code = resultJSONObject.optInt("code");
            String tips = resultJSONObject.optString("tips");

            if (code == 200) {
                // Both data and user must be JSON objects; getJSONObject throws if either is
                // absent or of another type, which lands in onFailure instead of onError.
                JSONObject dataJSONObject = resultJSONObject.getJSONObject("data");
                JSONObject userJSONObject = dataJSONObject.getJSONObject("user");

                // The user object is turned back into a string so JsonUtils can map it onto User.
                User user = JsonUtils.fromJson(userJSONObject.toString(), User.class);

                if (callback != null) {
                    callback.onSuccess(user);
                }
            } else {
                if (callback != null) {
                    callback.onError(tips);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                String msg = e.getMessage();
                callback.onFailure(msg, new ParseDataException(msg));
            }
        }
    }

    public final void parsePrepay(final ResponseResult responseResult, final ResultCallback<WXPrepay, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject resultJSONObject = new JSONObject(result);
            int code = resultJSONObject.optInt("code");
            String tips = resultJSONObject.optString("tips");

            if (code == 200) {
                JSONObject dataJSONObject = resultJSONObject.getJSONObject("data");
                WXPrepay info = JsonUtils.fromJson(dataJSONObject.toString(), WXPrepay.class);
                // A code-200 reply whose data maps to null skips the return and falls through to
                // the onError call below with the server's tips, so success is reported only with
                // a non-null WXPrepay.
                if (info != null) {
                    if (callback != null) {
                        callback.onSuccess(info);
                    }
                    return;
                }
            }

            if (callback != null) {
                callback.onError(tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                String msg = e.getMessage();
                callback.onFailure(msg, new ParseDataException(msg));
            }
        }
    }

    public final void parseRechargeList(final ResponseResult responseResult, final ResultCallback<RechargeListDataV2, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);
            JSONObject resultJSONObject = new JSONObject(result);
            int code = resultJSONObject.optInt("code");
            String tips = resultJSONObject.optString("tips");

            if (code == 200) {
                // Here data must be a JSON array of combos; an object or a missing value throws
                // and is reported through onFailure.
                JSONArray dataJSONArray = resultJSONObject.getJSONArray("data");
                // The anonymous TypeToken subclass keeps the List<MemberCombo> generic type
                // available to Gson at runtime.
                List<MemberCombo> mcList = JsonUtils.fromJsonType(dataJSONArray.toString(), new TypeToken<List<MemberCombo>>() {
                });
                // A null result from JsonUtils is replaced by an empty list, so RechargeListDataV2
                // always carries a non-null combo list.
                if (mcList == null) {
                    mcList = new ArrayList<>();
                }

                PromotionCodeDetail promotionCodeDetail = new PromotionCodeDetail();
                // favour and favourDay are read from the top-level reply, beside code and data,
                // not from inside data; each defaults to 0 when absent, and favour is narrowed
                // from double to float. For example {"code":200,"data":[],"favour":0.85} yields an
                // empty combo list, favour 0.85f and favourDay 0.
                promotionCodeDetail.setFavour((float) resultJSONObject.optDouble("favour", 0d));
                promotionCodeDetail.setFavourDay(resultJSONObject.optInt("favourDay", 0));

                RechargeListDataV2 dc = new RechargeListDataV2();
                dc.setMemberCombos(mcList);
                dc.setPromotionCodeDetail(promotionCodeDetail);

                if (callback != null) {
                    callback.onSuccess(dc);
                }
            } else {
                if (callback != null) {
                    callback.onError(tips);
                }
            }
        } catch (Exception e) {
            // Exceptions thrown by the callback's own onSuccess or onError are also caught here,
            // so a failing consumer is reported a second time through onFailure.
            e.printStackTrace();
            if (callback != null) {
                String msg = e.getMessage();
                callback.onFailure(msg, new ParseDataException(msg));
            }
        }
    }
}
