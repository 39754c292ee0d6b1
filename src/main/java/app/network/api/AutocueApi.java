/*
 * Builds and sends every request to the autocue backend. Each method forms a path under URL_PATH,
 * prefixes HOST to get the URL, fills a fresh parameter map, and takes a header map from
 * RequestParams. It may then sign, and hands off to AsyncRequest. GET calls mostly use
 * buildCommonParams headers, and POST calls use buildJsonHeaders. Signed calls pass Method.GET or
 * Method.POST_JSON to signRequest to match how the request is sent. Replies return unparsed as
 * ResponseResult through the caller's Callback; parsing is left to callers such as
 * FinanceListLoader.
 */
package app.network.api;

import android.text.TextUtils;

import app.data.store.Callback;
import app.data.store.ResponseResult;

import com.beltatra.tici.network.properties.NetConfig.Method;

import java.util.Map;

public class AutocueApi {

    private static final String HTTP_SCHEME = "http://";
    private static final String HOT_ADDR = "app.service.example";
    private static final String HOST_PORT = ":88";
    private static final String URL_PATH = "/api/autocue/";

    // The system property "autocue.host" points the app at another backend, e.g. a local one.
    private static final String HOST = System.getProperty("autocue.host", HTTP_SCHEME + HOT_ADDR + HOST_PORT);


    /**
     * 用户注册登录
     *
     * @param username 手机号码
     * @param pass     密码
     * @param from     注册,登录渠道，对应为：（华为=1，小米=2，OPPO=3,vivo=4,手Q=5,百度=6，搜狗=7,官方=8）
     */
    public static void loginWithSource(String username, String pass, String code, String from, final Callback<ResponseResult> callback) {
        // Unsigned, since no user id exists yet. Empty pass, code or from are left out, so
        // password login and code login share this one endpoint. username is always sent, even
        // when null.
        String api1001 = "user/login?";
        String path = URL_PATH + api1001;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildJsonHeaders();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("username", username);
        if (!TextUtils.isEmpty(pass)) {
            parameters.put("pass", pass);
        }
        if (!TextUtils.isEmpty(code)) {
            parameters.put("code", code);
        }
        if (!TextUtils.isEmpty(from)) {
            parameters.put("from", from);
        }
        AsyncRequest.postAsync(url, parameters, headerParams, callback);
    }


    /**
     * 用户注册登录
     *
     * @param username 手机号码
     * @param pass     密码
     */
    public static void login(String username, String pass, String code, final Callback<ResponseResult> callback) {
        // Same endpoint and body as loginWithSource, but never sends "from".
        String api1005 = "user/login?";
        String path = URL_PATH + api1005;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildJsonHeaders();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("username", username);
        if (!TextUtils.isEmpty(pass)) {
            parameters.put("pass", pass);
        }
        if (!TextUtils.isEmpty(code)) {
            parameters.put("code", code);
        }
        AsyncRequest.postAsync(url, parameters, headerParams, callback);
    }


    public static void getUserInfo(String userId, String signPass, final Callback<ResponseResult> callback) {
        String api1009 = "user/info?";
        String path = URL_PATH + api1009;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildCommonParams();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("userId", userId);
        // signRequest adds timestamp, userid and signpass to headerParams in place. It must run
        // after every parameter is put, because the GET signature covers the map as it stands at
        // that moment.
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.GET);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }


    /**
     * 微信账号授权登录
     */
    public static void wxAuth(String userId, String signPass, String code, String state, final Callback<ResponseResult> callback) {
        // Sends the code and state pair alongside userId as a signed GET with common headers.
        String api1010 = "wx/auth?";
        String path = URL_PATH + api1010;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildCommonParams();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("userId", userId);
        parameters.put("code", code);
        parameters.put("state", state);
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.GET);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }

    /**
     * 用户额度核对
     */
    public static void checkCount(String userId, String signPass, int checkType, final Callback<ResponseResult> callback) {
        String api1015 = "count_check?";
        String path = URL_PATH + api1015;
        String url = HOST + path;

        // Uses the JSON headers although the request is a GET; signing still uses Method.GET,
        // matching the way it is sent.
        Map<String, Object> headerParams = RequestParams.buildJsonHeaders();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("type", checkType);
        parameters.put("userId", userId);
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.GET);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }

    /**
     * 充值接口
     *
     * @param phone      手机号码.
     * @param userId     用户ID
     * @param rechargeId 充值ID
     * @param recommend  推广ID
     */
    public static void payRecharge(String phone, String userId, String signPass, String rechargeId, String recommend, String channel, final Callback<ResponseResult> callback) {
        String api1017 = "recharge/pay?";
        String path = URL_PATH + api1017;
        String url = HOST + path;


        Map<String, Object> headerParams = RequestParams.buildCommonParams();
        Map<String, Object> parameters = RequestParams.newParams();
        // phone, userId and channel are dropped when empty, but rechargeId and recommend are
        // always put, even as null. With an empty userId, signRequest adds no signature headers,
        // so the request goes out unsigned.
        if (!TextUtils.isEmpty(phone)) {
            parameters.put("phone", phone);
        }
        if (!TextUtils.isEmpty(userId)) {
            parameters.put("userId", userId);
        }
        parameters.put("rechargeId", rechargeId);
        parameters.put("recommend", recommend);
        if (!TextUtils.isEmpty(channel)) {
            parameters.put("channel", channel);
        }
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.GET);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }

    /**
     * 获取充值列表
     *
     * @param userId   用户ID
     * @param signPass 签名密钥
     */
    public static void getRechargeList(String userId, String signPass, final Callback<ResponseResult> callback) {
        // Signed GET whose only parameter is userId.
        String api1019 = "recharge/list?";
        String path = URL_PATH + api1019;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildCommonParams();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("userId", userId);
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.GET);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }

    /**
     * 获取订单列表
     *
     * @param userId   用户ID
     * @param signPass 签名密钥
     * @param type     订单类型
     * @param page     页数
     * @param size     返回数量
     */
    public static void getOrderList(String userId, String signPass, String type, int page, int size, final Callback<ResponseResult> callback) {
        String api1021 = "order/list?";
        String path = URL_PATH + api1021;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildCommonParams();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("userId", userId);
        parameters.put("type", type);
        // page and size go in as Integers. In the GET signature they join by string concatenation,
        // e.g. page 1 and size 20 contribute "page1size20".
        parameters.put("page", page);
        parameters.put("size", size);
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.GET);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }


    /**
     * 提交意见反馈
     *
     * @param userId   用户ID
     * @param signPass 签名密钥
     */
    public static void editFeedback(String userId, String signPass, String remark, final Callback<ResponseResult> callback) {
        String api1023 = "feedback/edit?";
        String path = URL_PATH + api1023;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildJsonHeaders();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("userId", userId);
        parameters.put("remark", remark);
        // POST_JSON signing covers the JSON text of the parameter map, so userId and remark are
        // both inside the signed body.
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.POST_JSON);
        AsyncRequest.postAsync(url, parameters, headerParams, callback);
    }

    /**
     * 获取用户分页列表
     *
     * @param userId   用户ID
     * @param signPass 签名密钥
     * @param page     当前页
     * @param size     分页大小
     */
    public static void getUserList(String userId, String signPass, int page, int size, final Callback<ResponseResult> callback) {
        String api1025 = "user/list?";
        String path = URL_PATH + api1025;
        String url = HOST + path;

        // Same paging shape as getOrderList without the type filter.
        Map<String, Object> headerParams = RequestParams.buildCommonParams();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("userId", userId);
        parameters.put("page", page);
        parameters.put("size", size);
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.GET);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }

    /**
     * 更换手机号
     *
     * @param userId   用户ID
     * @param signPass 签名密钥
     */
    public static void changePhone(String userId, String signPass, String phone, String code, final Callback<ResponseResult> callback) {
        String api1027 = "user/change_phone?";
        String path = URL_PATH + api1027;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildJsonHeaders();
        Map<String, Object> parameters = RequestParams.newParams();
        // userId is not a body parameter here; it reaches the server only through signRequest's
        // "userid" header and the signature.
        parameters.put("phone", phone);
        parameters.put("code", code);
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.POST_JSON);
        AsyncRequest.postAsync(url, parameters, headerParams, callback);
    }


    /**
     * 获取系统配置信息列表
     *
     * @param param 类型
     */
    public static void getSysConfigList(String param, final Callback<ResponseResult> callback) {
        String api1029 = "sys_config/list?";
        String path = URL_PATH + api1029;
        String url = HOST + path;

        // Unsigned GET: no user credentials are involved, only the client header.
        Map<String, Object> headerParams = RequestParams.buildCommonParams();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("param", param);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }

    /**
     * 获取系统配置信息
     *
     * @param key 配置KEY
     */
    public static void getSysConfig(String key, final Callback<ResponseResult> callback) {
        String api1031 = "sys_config/info?";
        String path = URL_PATH + api1031;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildCommonParams();
        Map<String, Object> parameters = RequestParams.newParams();
        // Unsigned GET keyed by "key", sent with the full client header.
        parameters.put("key", key);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }


    /**
     * 获取系统配置信息
     *
     * @param key 配置KEY
     */
    public static void getSysConfigOpt(String key, boolean b, final Callback<ResponseResult> callback) {
        String api1031 = "sys_config/info?";
        String path = URL_PATH + api1031;
        String url = HOST + path;

        // Same endpoint as getSysConfig. When b is true the headers are identical. When b is false
        // the client header carries "unknown" in place of the device id.
        Map<String, Object> headerParams = RequestParams.buildClientParams(b);
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("key", key);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }


    /**
     * 提交转移收益到余额
     *
     * @param userId   用户ID
     * @param signPass 签名密钥
     */
    public static void transferFinance(String userId, String signPass, final Callback<ResponseResult> callback) {
        String api1035 = "finance/transfer?";
        String path = URL_PATH + api1035;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildCommonParams();
        Map<String, Object> parameters = RequestParams.newParams();
        // The parameter map stays empty, so the GET signature covers only the path, the timestamp
        // and the userid-plus-signPass suffix.
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.GET);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }

    /**
     * 获取用户收益记录列表
     *
     * @param userId   用户ID
     * @param signPass 签名密钥
     * @param page     页数
     * @param size     返回数量
     */
    public static void getFinanceList(String userId, String signPass, int page, int size, final Callback<ResponseResult> callback) {
        String api1037 = "finance/list?";
        String path = URL_PATH + api1037;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildCommonParams();
        Map<String, Object> parameters = RequestParams.newParams();
        // Used by FinanceListLoader.loadPage. For userId "u1", page 2 and size 20, the sorted keys
        // give a signed string of "/api/autocue/finance/list" + "page2size20userIdu1" +
        // "timestamp" + the millisecond time + "useridu1" + signPass.
        parameters.put("userId", userId);
        parameters.put("page", page);
        parameters.put("size", size);
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.GET);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }

    /**
     * 绑定支付宝
     *
     * @param userId     用户ID
     * @param signPass   签名密钥
     * @param alUsername 支付宝用户
     * @param alName     支付宝姓名
     */
    public static void bindAlipay(String userId, String signPass, String alUsername, String alName, final Callback<ResponseResult> callback) {
        String api1039 = "user/bind_al?";
        String path = URL_PATH + api1039;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildJsonHeaders();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("userId", userId);
        parameters.put("alUsername", alUsername);
        parameters.put("alName", alName);
        // Signed as a JSON body of userId, alUsername and alName.
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.POST_JSON);
        AsyncRequest.postAsync(url, parameters, headerParams, callback);
    }

    /**
     * 修改密码
     *
     * @param username 用户名
     * @param oldPass  原密码
     * @param pass     密码
     */
    public static void resetPassword(String username, String oldPass, String pass, final Callback<ResponseResult> callback) {
        String api1041 = "user/pass?";
        String path = URL_PATH + api1041;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildJsonHeaders();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("username", username);
        parameters.put("pass", pass);
        parameters.put("oldPass", oldPass);
        // Unsigned POST sharing the "user/pass" endpoint with resetPasswordWithCode. The two
        // differ only in sending "oldPass" here versus "code" there.
        AsyncRequest.postAsync(url, parameters, headerParams, callback);
    }

    /**
     * 重置密码
     *
     * @param username 用户名
     * @param pass     密码
     */
    public static void resetPasswordWithCode(String username, String pass, String code, final Callback<ResponseResult> callback) {
        String api1043 = "user/pass?";
        String path = URL_PATH + api1043;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildJsonHeaders();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("username", username);
        parameters.put("pass", pass);
        // Unsigned POST of username, new pass and the verification code.
        parameters.put("code", code);
        AsyncRequest.postAsync(url, parameters, headerParams, callback);
    }

    /**
     * 登录验证码发送提醒
     *
     * @param phone 手机号码
     * @param type  类型
     */
    public static void sendNotifyMessage(String phone, int type, final Callback<ResponseResult> callback) {
        String api104 = "user/msg_notify?";
        String path = URL_PATH + api104;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildJsonHeaders();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("phone", phone);
        parameters.put("type", type);
        // Unsigned POST; type is sent as an int.
        AsyncRequest.postAsync(url, parameters, headerParams, callback);
    }


    /**
     * 编辑&保存剧本
     *
     * @param userId         用户ID
     * @param signPass       签名密钥
     * @param playScriptId   剧本ID
     * @param content        剧本内容
     * @param inspectContent create 标志
     */
    public static void editPlayScript(String userId, String signPass, long playScriptId, String content, int inspectContent, final Callback<ResponseResult> callback) {
        String api1002 = "play_script/edit?";
        String path = URL_PATH + api1002;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildJsonHeaders();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("userId", userId);
        // The body keys are "playscriptId" and "create", and "create" carries the inspectContent
        // argument.
        parameters.put("playscriptId", playScriptId);
        parameters.put("content", content);
        parameters.put("create", inspectContent);
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.POST_JSON);
        AsyncRequest.postAsync(url, parameters, headerParams, callback);
    }


    /**
     * 删除剧本
     *
     * @param userId       用户ID
     * @param signPass     签名密钥
     * @param playscriptId 剧本ID
     */
    public static void deletePlayScript(String userId, String signPass, long playscriptId, final Callback<ResponseResult> callback) {
        String api1003 = "play_script/del?";
        String path = URL_PATH + api1003;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildJsonHeaders();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("userId", userId);
        // Signed POST_JSON whose body is userId and playscriptId, the latter sent as a long.
        parameters.put("playscriptId", playscriptId);
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.POST_JSON);
        AsyncRequest.postAsync(url, parameters, headerParams, callback);
    }

    /**
     * 获取剧本列表
     *
     * @param userId   用户ID
     * @param signPass 签名密钥
     * @param page     页数.
     * @param size     返回数量.
     */
    public static void getPlayScriptList(String userId, String signPass, int page, int size, final Callback<ResponseResult> callback) {
        String api1004 = "play_script/list?";
        String path = URL_PATH + api1004;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildCommonParams();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("userId", userId);
        parameters.put("page", page);
        parameters.put("size", size);
        // Signed paged GET shaped like getFinanceList.
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.GET);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }


    /**
     * 修改用户额度
     *
     * @param userId   用户ID
     * @param signPass 签名密钥
     * @param type     类型
     */
    public static void addUserCount(String userId, String signPass, int type, final Callback<ResponseResult> callback) {
        String api1006 = "user/count_add?";
        String path = URL_PATH + api1006;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildJsonHeaders();
        Map<String, Object> parameters = RequestParams.newParams();
        // Only "type" goes in the body; the user is identified solely by the signature headers.
        parameters.put("type", type);
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.POST_JSON);
        AsyncRequest.postAsync(url, parameters, headerParams, callback);
    }


    /**
     * 推广检测
     *
     * @param userId    用户ID
     * @param signPass  签名密钥
     * @param recommend 推广ID
     */
    public static void checkRecommend(String userId, String signPass, String recommend, final Callback<ResponseResult> callback) {
        String api1011 = "recharge/recommend_check?";
        String path = URL_PATH + api1011;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildCommonParams();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("userId", userId);
        // Signed GET with userId and recommend; a null recommend is still put into the map.
        parameters.put("recommend", recommend);
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.GET);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }


    /**
     * 读取视频文案
     *
     * @param userId   用户ID
     * @param signPass 签名密钥
     * @param key      dostr 参数
     * @param str      文案ID
     */
    public static void readVideoText(String userId, String signPass, String key, String str, final Callback<ResponseResult> callback) {
        String api1013 = "videotext_read?";
        String path = URL_PATH + api1013;
        String url = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildCommonParams();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("userId", userId);
        // The key argument is sent as "dostr" and str as "id".
        parameters.put("dostr", key);
        parameters.put("id", str);
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.GET);
        AsyncRequest.getAsync(url, parameters, headerParams, callback);
    }

    /**
     * 编辑视频文案
     *
     * @param userId   用户ID
     * @param signPass 签名密钥
     * @param count    文案ID
     * @param str      文案内容
     */
    public static void editVideoText(String userId, String signPass, String count, String str, String url, int inspectContent, final Callback<ResponseResult> callback) {
        String api1014 = "videotext_edit?";
        String path = URL_PATH + api1014;
        // Named url1 because the parameter url is an optional content link that goes into the body
        // only when non-empty.
        String url1 = HOST + path;

        Map<String, Object> headerParams = RequestParams.buildJsonHeaders();
        Map<String, Object> parameters = RequestParams.newParams();
        parameters.put("userId", userId);
        // inspectContent is sent as "type" and count as "id".
        parameters.put("type", inspectContent);
        parameters.put("id", count);
        parameters.put("text", str);
        if (!TextUtils.isEmpty(url)) {
            parameters.put("url", url);
        }
        RequestParams.signRequest(path, userId, signPass, parameters, headerParams, Method.POST_JSON);
        AsyncRequest.postAsync(url1, parameters, headerParams, callback);
    }


}
