/*
 * Client side of the recharge flow: it loads the user profile, loads the purchasable packages
 * along with any standing discount, checks a promotion code, and requests a prepay order for a
 * chosen package. Each network method sends one request and routes the reply to a matching parse
 * method, while transport errors skip parsing and go straight to onFailure. Every parser reads the
 * same envelope of code, tips and data. Each one calls onSuccess only for code 200, onError with
 * tips for any other code, and onFailure with a ParseDataException when parsing throws.
 * getDefaultComboVersions is the only synchronous method, and it reads only the local cache.
 */
package app.api.impl;

import android.text.TextUtils;

import app.api.callback.PaymentCallback;
import app.api.core.ResultCallback;
import app.cache.CacheManager;
import app.data.store.Callback;
import app.data.store.ResponseResult;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.network.api.AutocueApi;

import com.google.gson.reflect.TypeToken;
import com.beltatra.tici.module.bean.ComboVersion;
import com.beltatra.tici.module.bean.PromotionCodeDetail;
import com.beltatra.tici.module.bean.RechargeListData;
import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.network.exception.ParseDataException;
import com.beltatra.tici.wxapi.WXPrepay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeApi implements PaymentCallback {
    public static final String TAG = "t";

    @Override
    public void loadUserInfo(String uuid, String token, final ResultCallback<User, String> callback) {
        // The parsed User, not the tips text, is what reaches onSuccess; parseUser shows where in
        // the reply it is read from.
        AutocueApi.getUserInfo(uuid, token, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult responseResult) {
                parseUser(responseResult, callback);
            }

            @Override
            public void onError(String code, Exception e) {
                if (callback != null) {
                    callback.onFailure(code, e);
                }
            }
        });

    }

    @Override
    public void createPrepay(String uuid, String nickName, String token, String agent, String orderId, String promoCode, final ResultCallback<WXPrepay, String> callback) {
        // orderId and promoCode are forwarded as given; the reply is expected to carry the prepay
        // fields that parseWxPrepay maps into a WXPrepay.
        AutocueApi.payRecharge(uuid, nickName, token, agent, orderId, promoCode, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult responseResult) {
                parseWxPrepay(responseResult, callback);
            }

            @Override
            public void onError(String code, Exception e) {
                if (callback != null) {
                    callback.onFailure(code, e);
                }
            }
        });

    }

    @Override
    public void loadRechargeList(String uuid, String token, final ResultCallback<RechargeListData, String> callback) {
        // On success the caller gets the package list together with a discount descriptor built
        // from the same reply.
        AutocueApi.getRechargeList(uuid, token, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult responseResult) {
                parseRechargeList(responseResult, callback);
            }

            @Override
            public void onError(String code, Exception e) {
                if (callback != null) {
                    callback.onFailure(code, e);
                }
            }
        });
    }

    @Override
    public void checkPromotionCode(String uuid, String token, String promoCode, final ResultCallback<PromotionCodeDetail, String> callback) {
        // The code is checked on the server; the detail it returns is decoded by
        // parsePromotionCode.
        AutocueApi.checkRecommend(uuid, token, promoCode, new Callback<ResponseResult>() {
            @Override
            public void onSuccess(ResponseResult responseResult) {
                parsePromotionCode(responseResult, callback);
            }

            @Override
            public void onError(String code, Exception e) {
                if (callback != null) {
                    callback.onFailure(code, e);
                }
            }
        });

    }

    @Override
    public List<ComboVersion> getDefaultComboVersions() {
        // Reads the package list saved under recharge_list; a missing or empty entry gives an
        // empty list without any JSON parsing.
        String saleString = CacheManager.getInstance().getString("recharge_list", "");
        List<ComboVersion> rechargeList = new ArrayList<>();
        if (!TextUtils.isEmpty(saleString)) {
            rechargeList = JsonUtils.fromJsonType(saleString, new TypeToken<List<ComboVersion>>() {
            });
            // If fromJsonType returns null, an empty list takes its place, so this method never
            // returns null.
            if (rechargeList == null) {
                rechargeList = new ArrayList<>();
            }
        }
        return rechargeList;
    }

    /**
     * Builds a RechargeListData from one reply: the decoded package list plus a
     * PromotionCodeDetail filled from the root object's discount fields.
     */
    public final void parseRechargeList(ResponseResult responseResult, ResultCallback<RechargeListData, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject rootJson = new JSONObject(result);
            int code = rootJson.optInt("code");
            String tips = rootJson.optString("tips");
            if (code == 200) {
                //成功
                JSONArray dataJsArr = rootJson.getJSONArray("data");
                List<ComboVersion> comboVersions = JsonUtils.fromJsonType(dataJsArr.toString(), new TypeToken<List<ComboVersion>>() {
                });
                if (comboVersions == null) {
                    comboVersions = new ArrayList<>();
                }
                PromotionCodeDetail detail = new PromotionCodeDetail();
                // favour and favourDay are read from the root object, next to code and tips, not
                // from data, and default to 0 when absent. A favour of 0.85 is narrowed to 0.85f,
                // and a favourDay of 30 is stored as 30.
                double favour = rootJson.optDouble("favour", 0.00D);
                detail.setFavour((float) favour);
                detail.setFavourDay(rootJson.optInt("favourDay", 0));

                // The discount detail is always attached, even when the server sent no discount,
                // so callers can read it without a null check.
                RechargeListData listData = new RechargeListData();
                listData.setComboVersions(comboVersions);
                listData.setPromotionCodeDetail(detail);

                if (callback != null) {
                    callback.onSuccess(listData);
                }
            } else {
                //失败
                if (callback != null) {
                    callback.onError(tips);
                }
            }

        } catch (Exception e) {
            // Exceptions from parsing, and any thrown by the caller's own onSuccess, are caught
            // here and reported as onFailure, with the message wrapped in a ParseDataException.
            e.printStackTrace();
            if (callback != null) {
                String errorMsg = e.getMessage();
                ParseDataException parseDataException = new ParseDataException(errorMsg);
                callback.onFailure(errorMsg, parseDataException);
            }
        }
    }

    /**
     * Only a code-200 reply whose data decodes to a non-null WXPrepay counts as success; the other
     * two outcomes both pass on the tips text.
     */
    public final void parseWxPrepay(ResponseResult responseResult, ResultCallback<WXPrepay, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject rootJson = new JSONObject(result);
            int code = rootJson.optInt("code");
            String tips = rootJson.optString("tips");
            if (code == 200) {
                //成功
                JSONObject data = rootJson.getJSONObject("data");
                WXPrepay wxPrepay = JsonUtils.fromJson(data.toString(), WXPrepay.class);
                if (wxPrepay != null) {
                    if (callback != null) {
                        callback.onSuccess(wxPrepay);
                    }
                } else {
                    //失败
                    if (callback != null) {
                        // This reaches onError with the same tips that came with code 200, so the
                        // caller sees it as a server-side error.
                        callback.onError(tips);
                    }
                }

            } else {
                //失败
                if (callback != null) {
                    callback.onError(tips);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                String errorMsg = e.getMessage();
                ParseDataException parseDataException = new ParseDataException(errorMsg);
                callback.onFailure(errorMsg, parseDataException);
            }
        }
    }

    public final void parsePromotionCode(ResponseResult responseResult, ResultCallback<PromotionCodeDetail, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject rootJson = new JSONObject(result);
            int code = rootJson.optInt("code");
            String tips = rootJson.optString("tips");
            if (code == 200) {
                //成功
                JSONObject data = rootJson.getJSONObject("data");
                // A null decode is replaced with an empty PromotionCodeDetail, so onSuccess never
                // receives null here, whereas parseWxPrepay reports that case as an error.
                PromotionCodeDetail detail = JsonUtils.fromJson(data.toString(), PromotionCodeDetail.class);
                if (detail == null) {
                    detail = new PromotionCodeDetail();
                }
                if (callback != null) {
                    callback.onSuccess(detail);
                }
            } else {
                //失败
                if (callback != null) {
                    callback.onError(tips);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                String errorMsg = e.getMessage();
                ParseDataException parseDataException = new ParseDataException(errorMsg);
                callback.onFailure(errorMsg, parseDataException);
            }
        }
    }


    public final void parseUser(ResponseResult responseResult, ResultCallback<User, String> callback) {
        try {
            String result = responseResult.getResult();
            Logger.debugLong(TAG, "RESULT = " + result);

            JSONObject rootJson = new JSONObject(result);
            int code = rootJson.optInt("code");
            String tips = rootJson.optString("tips");
            if (code == 200) {
                //成功
                JSONObject dataJson = rootJson.getJSONObject("data");
                // The user sits one level deeper, at data.user; a reply missing either object
                // throws and is reported through onFailure.
                JSONObject data = dataJson.getJSONObject("user");
                // No null check follows, so whatever fromJson returns, null included, is handed to
                // onSuccess.
                User user = JsonUtils.fromJson(data.toString(), User.class);
                if (callback != null) {
                    callback.onSuccess(user);
                }
            } else {
                //失败
                if (callback != null) {
                    callback.onError(tips);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                String errorMsg = e.getMessage();
                ParseDataException parseDataException = new ParseDataException(errorMsg);
                callback.onFailure(errorMsg, parseDataException);
            }
        }
    }

}
