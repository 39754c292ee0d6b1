/*
 * Builds the header and parameter maps every AutocueApi call sends. These are a
 * client-identification header, optional JSON content headers, and a signature over the request
 * path, parameters, a timestamp and the user's signPass. Builders return fresh HashMaps from
 * newParams, which callers fill and pass to signRequest. signRequest writes timestamp, userid and
 * signpass into the header map in place and returns that same map.
 */
package app.network.api;

import android.text.TextUtils;

import app.log.util.DeviceUtils;
import app.log.util.Logger;
import app.log.util.Md5Utils;
import app.log.util.PackageUtils;
import app.media.util.AppContext;

import com.beltatra.tici.network.properties.NetConfig.Method;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {

    public static final String TAG = "n";


    /**
     * Leaves header unchanged when either map is null or userId or signPass is empty. It also
     * leaves it unchanged for any Method other than GET or POST_JSON, and always returns the given
     * header map.
     */
    public static Map<String, Object> signRequest(String path, String userId, String signPass, Map<String, Object> params, Map<String, Object> header, Method method) {
        if (params != null && header != null) {
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(signPass)) {
                // Drops the trailing "?" every AutocueApi path carries, so the signed path is e.g.
                // "/api/autocue/user/info".
                if (path.endsWith("?")) {
                    path = path.substring(0, path.length() - 1);
                }
                // The clock is read once so the signed timestamp and the "timestamp" header are
                // the same value.
                long timestamp = System.currentTimeMillis();
                // Ends every signed string with "userid", the id, then signPass, so signPass
                // enters the MD5 input but never goes into a header.
                String advParam = "userid" + userId + signPass;
                String signString = path;
                String sign;
                if (method == Method.GET) {
                    // GET: sign over the parameters sorted by key
                    Set<String> keySet = params.keySet();
                    List<String> keyList = new ArrayList<>(keySet);
                    // Natural String order makes the signature independent of HashMap iteration
                    // order. Uppercase sorts before lowercase, and a null value concatenates as
                    // "null".
                    Collections.sort(keyList);
                    for (int i = 0; i < keyList.size(); i++) {
                        signString += keyList.get(i) + params.get(keyList.get(i));
                    }
                    signString += "timestamp" + timestamp + advParam;
                    sign = Md5Utils.md5(signString);
                    header.put("timestamp", timestamp);
                    header.put("userid", userId);
                    header.put("signpass", sign);
                } else if (method == Method.POST_JSON) {
                    JSONObject content = new JSONObject();
                    String dropContent = "";
                    if (!params.isEmpty()) {
                        Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Object> entry = it.next();
                            try {
                                // A value the JSONObject rejects is logged and left out, so it is
                                // missing from the signed body text.
                                content.put(entry.getKey(), entry.getValue());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        dropContent = String.valueOf(content);
                    }
                    Logger.debugLong(TAG, "doSignPass_POST_BODY：" + dropContent);
                    // With an empty parameter map, dropContent stays empty and no signature
                    // headers are added at all.
                    if (!TextUtils.isEmpty(dropContent)) {
                        sign = signString + dropContent + "timestamp" + timestamp + advParam;
                        sign = Md5Utils.md5(sign);
                        header.put("timestamp", timestamp);
                        header.put("userid", userId);
                        header.put("signpass", sign);
                    }
                }
                return header;
            } else {
                return header;
            }
        } else {
            return header;
        }
    }

    /**
     * Turns the channel name from the app's manifest metadata into the number sent in the client
     * header. The seven named store channels give 1 to 7, "official" and "develop" both give 8,
     * and any other name gives 0.
     */
    public static int getChannel() {
        String channel = PackageUtils.getMetaData(AppContext.getAppContext(), "UMENG_CHANNEL");
        Logger.debugLong(TAG, "FROM_CHANNEL = " + channel);
        switch (channel) {
            case "huawei":
                return 1;
            case "xiaomi":
                return 2;
            case "oppo":
                return 3;
            case "vivo":
                return 4;
            case "qq":
                return 5;
            case "baidu":
                return 6;
            case "sogou":
                return 7;
            case "official":
            case "develop":
                return 8;
        }
        return 0;
    }

    public static Map<String, Object> buildCommonParams() {
        Map<String, Object> headParams = newParams();
        // The client header is a single space-separated string of "ANDROID", the version name, the
        // device id and the channel number.
        headParams.put("client", "ANDROID" + " " + PackageUtils.getVersionName(AppContext.getAppContext())
                + " " + DeviceUtils.getDeviceId(AppContext.getAppContext()) + " " + getChannel());
        return headParams;
    }


    public static Map<String, Object> buildClientParams(boolean b) {
        if (b) {
            return buildCommonParams();
        }
        Map<String, Object> headParams = newParams();
        // Keeps the same four-part shape as buildCommonParams but writes the literal "unknown" in
        // the device-id slot.
        headParams.put("client", "ANDROID" + " " + PackageUtils.getVersionName(AppContext.getAppContext()) + " " + "unknown" + " " + getChannel());
        return headParams;
    }

    public static Map<String, Object> newParams() {
        // Each call returns a new mutable map, so no two requests share parameter or header state.
        return new HashMap<>();
    }


    public static Map<String, Object> buildJsonHeaders() {
        Map<String, Object> headerParams = buildCommonParams();
        // Adds the JSON content headers on top of the client header from buildCommonParams; the
        // POST calls use this, as does checkCount for a GET.
        headerParams.put("Content-Type", "application/json");
        headerParams.put("Accept", "application/json");
        return headerParams;
    }


}
