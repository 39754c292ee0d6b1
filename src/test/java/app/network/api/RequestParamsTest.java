/*
 * Rebuilds the signpass header by hand to check RequestParams.signRequest for GET and for JSON
 * POST, and checks that no signature is added without a secret.
 */
package app.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.beltatra.tici.network.properties.NetConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import app.log.util.Md5Utils;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    @Test
    public void getSignsTheSortedParamsAndPostSignsTheBody() {
        // Insertion order here is userId then page, so the expected string proves the params get
        // sorted.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("userId", "7");
        params.put("page", 2);
        Map<String, Object> header = RequestParams.newParams();
        RequestParams.signRequest("/api/autocue/play_script/list?", "7", "secret", params, header, NetConfig.Method.GET);
        String ts = String.valueOf(header.get("timestamp"));
        // The string is built as the path without its trailing ?, then page2 and userId7 sorted by
        // key, then timestamp and its value, then userid, the user id and the secret, all MD5
        // hashed.
        assertEquals(Md5Utils.md5("/api/autocue/play_script/listpage2userId7timestamp" + ts + "userid7secret"), header.get("signpass"));

        Map<String, Object> body = new LinkedHashMap<>();
        body.put("type", 3);
        Map<String, Object> postHeader = RequestParams.newParams();
        RequestParams.signRequest("/api/autocue/user/count_add?", "7", "secret", body, postHeader, NetConfig.Method.POST_JSON);
        String postTs = String.valueOf(postHeader.get("timestamp"));
        // For POST the JSON body text takes the place of the key-value pairs.
        assertEquals(Md5Utils.md5("/api/autocue/user/count_add" + new JSONObject(body) + "timestamp" + postTs + "userid7secret"),
                postHeader.get("signpass"));

        Map<String, Object> unsigned = RequestParams.newParams();
        RequestParams.signRequest("/api/autocue/user/info?", "7", "", params, unsigned, NetConfig.Method.GET);
        // An empty secret leaves the header unsigned.
        assertFalse(unsigned.containsKey("signpass"));
    }
}
