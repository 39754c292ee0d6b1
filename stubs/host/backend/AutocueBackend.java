/*
 * A small working replacement of the app's backend (`/api/autocue/`), written from the app's
 * callers and parsers: users, SMS codes, sessions signed the way RequestParams signs them,
 * scripts, quotas, membership orders, money, feedback, video texts and the configuration, all
 * kept in memory and seeded from stubs/backend/seed.json. Replies are {code, tips, data}.
 *
 * It stands in for the phone network too: the SMS code it "sent" is read with lastSmsCode().
 * Payment stays unpaid; only markPaid(), called by a test, pays an order.
 *
 * Run alone: see the README (backend.AutocueBackend main, port in -Dbackend.port).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class AutocueBackend {

    public static final String PATH = "/api/autocue/";
    public static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    public final JsonObject seed;
    public final HttpServer server;
    public final Random random = new Random();

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();
    public final Map<String, JsonObject> videoTexts = new HashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public int nextUserId = 10001;
    public long nextScriptId = 1;

    /** One user with the server-side state the replies are computed from. */
    public static class Account {
        public JsonObject user = new JsonObject();
        public String password;
        public final List<JsonObject> scripts = new ArrayList<>();
        public final List<JsonObject> finance = new ArrayList<>();
        public final Map<String, Integer> counts = new HashMap<>();

        public String id() {
            return user.get("userId").getAsString();
        }
    }

    public AutocueBackend(int port) throws IOException {
        this(port, new File("stubs/backend/seed.json"));
    }

    public AutocueBackend(int port, File seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "autocue-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        AutocueBackend backend = new AutocueBackend(Integer.parseInt(System.getProperty("backend.port", "8088")));
        System.out.println("backend at " + backend.baseUrl() + PATH + " (set -Dautocue.host=" + backend.baseUrl() + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- calls a test or a run makes

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A registered user, as if they had signed up with this phone and password. */
    public synchronized JsonObject addUser(String phone, String password) {
        return register(phone, password, null).user;
    }

    public synchronized Account account(String userId) {
        return accounts.get(userId);
    }

    public synchronized Account accountByPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone.equals(a.user.get("phone").getAsString())) {
                return a;
            }
        }
        return null;
    }

    /** Sets a user's membership: level and the number of days it still runs. */
    public synchronized void setVip(String userId, int vip, int days) {
        Account a = accounts.get(userId);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, days);
        applyVip(a, vip, end.getTime());
    }

    public synchronized void setConfig(String group, String key, String value) {
        JsonArray entries = seed.getAsJsonObject("sysConfig").getAsJsonArray(group);
        for (JsonElement e : entries) {
            if (key.equals(e.getAsJsonObject().get("key").getAsString())) {
                e.getAsJsonObject().addProperty("value", value);
                return;
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("key", key);
        entry.addProperty("value", value);
        entries.add(entry);
    }

    /** Serves bytes at baseUrl() + path, e.g. an APK for the update check. */
    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized Map<String, JsonObject> videoTexts() {
        return new HashMap<>(videoTexts);
    }

    /** Payment confirmed by the payment provider: the membership starts and the inviter earns. */
    public synchronized void markPaid(String tradeNo) {
        JsonObject order = orders.get(tradeNo);
        if (order == null || order.get("status").getAsInt() == 1) {
            return;
        }
        order.addProperty("status", 1);
        order.addProperty("statusText", "已支付");
        Account buyer = accounts.get(order.get("userId").getAsString());
        grant(buyer, order.get("vip").getAsInt(), order.get("days").getAsInt());
        float paid = order.get("realTotal").getAsFloat();
        String inviterId = buyer.user.get("superUserId").getAsString();
        Account inviter = accounts.get(inviterId);
        if (inviter != null && paid > 0) {
            float earned = Math.round(paid * seed.get("reward").getAsFloat() * 100) / 100f;
            inviter.user.addProperty("money", inviter.user.get("money").getAsFloat() + earned);
            inviter.user.addProperty("moneyAll", inviter.user.get("moneyAll").getAsFloat() + earned);
            addFinance(inviter, 1, "推广收益", String.valueOf(earned), buyer.user.get("phone").getAsString() + " 开通会员", order.get("orderId").getAsString());
        }
    }

    // ---------------------------------------------------------------- HTTP

    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] file;
            synchronized (this) {
                file = files.get(path);
            }
            if (file != null) {
                send(exchange, 200, "application/octet-stream", file);
                return;
            }
            if (!path.startsWith(PATH)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = readBody(exchange.getRequestBody());
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            if (!body.isEmpty()) {
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    params.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
                }
            }
            JsonObject reply;
            synchronized (this) {
                reply = route(path.substring(PATH.length()), path, params, body, exchange);
            }
            send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    public JsonObject route(String api, String path, Map<String, String> p, String body, HttpExchange exchange) {
        switch (api) {
            case "user/login":
                return login(p);
            case "user/msg_notify":
                return sendSms(p.get("phone"), intOf(p.get("type")));
            case "user/pass":
                return changePassword(p);
            case "sys_config/list":
                return sysConfigList(p.get("param"));
            case "sys_config/info":
                return sysConfigInfo(p.get("key"));
        }
        Account a = signedUser(path, p, body, exchange);
        if (a == null) {
            return reply(403, "签名校验失败", null);
        }
        switch (api) {
            case "user/info":
                return userReply(a);
            case "user/change_phone":
                return changePhone(a, p.get("phone"), p.get("code"));
            case "user/bind_al":
                a.user.addProperty("alUsername", p.get("alUsername"));
                a.user.addProperty("alName", p.get("alName"));
                return reply(200, "绑定成功", null);
            case "user/list":
                return salesUsers(a, intOf(p.get("page")), intOf(p.get("size")));
            case "user/count_add": {
                // A use is counted only while the user's daily quota allows it.
                JsonObject allowed = checkCount(a, p.get("type"));
                if (allowed.get("code").getAsInt() != 200) return allowed;
                a.counts.merge(countKey(p.get("type")), 1, Integer::sum);
                return reply(200, "ok", null);
            }
            case "count_check":
                return checkCount(a, p.get("type"));
            case "wx/auth":
                a.user.addProperty("openId", "wx_" + p.get("code"));
                a.user.addProperty("wxNickname", "微信用户" + a.id());
                a.user.addProperty("wxAuthTime", TIME.format(new Date()));
                return reply(200, "授权成功", a.user);
            case "finance/transfer":
                return transfer(a);
            case "finance/list":
                return page(a.finance, intOf(p.get("page")), intOf(p.get("size")));
            case "order/list":
                return orderList(a, p.get("type"), intOf(p.get("page")), intOf(p.get("size")));
            case "feedback/edit":
                JsonObject item = new JsonObject();
                item.addProperty("userId", a.id());
                item.addProperty("remark", p.get("remark"));
                feedback.add(item);
                return reply(200, "提交成功", null);
            case "play_script/list":
                List<JsonObject> scripts = new ArrayList<>(a.scripts);
                Collections.reverse(scripts);
                return page(scripts, intOf(p.get("page")), intOf(p.get("size")));
            case "play_script/edit":
                return editScript(a, p);
            case "play_script/del":
                a.scripts.removeIf(s -> s.get("playscriptId").getAsString().equals(p.get("playscriptId")));
                return reply(200, "删除成功", null);
            case "recharge/list":
                return rechargeList();
            case "recharge/pay":
                return pay(a, p);
            case "recharge/recommend_check":
                return recommendCheck(a, p.get("recommend"));
            case "videotext_read":
                return readVideoText(p.get("id"));
            case "videotext_edit":
                return editVideoText(a, p);
        }
        return reply(404, "未知接口", null);
    }

    // ---------------------------------------------------------------- accounts

    public JsonObject login(Map<String, String> p) {
        String phone = p.get("username");
        String pass = p.get("pass");
        String code = p.get("code");
        Account a = accountByPhone(phone);
        if (code != null && !code.isEmpty()) {
            if (!code.equals(smsCodes.get(phone))) {
                return reply(300, "验证码错误", null);
            }
            smsCodes.remove(phone);
            if (a == null) {
                a = register(phone, pass, p.get("from"));
            }
        } else {
            if (a == null) {
                return reply(300, "账号不存在，请先注册", null);
            }
            if (!a.password.equals(pass)) {
                return reply(300, "密码错误", null);
            }
        }
        return userReply(a);
    }

    public Account register(String phone, String password, String inviterId) {
        Account a = new Account();
        a.password = password == null || password.isEmpty() ? Integer.toString(random.nextInt(1 << 30)) : password;
        String userId = Integer.toString(nextUserId++);
        JsonObject u = a.user;
        u.addProperty("userId", userId);
        u.addProperty("phone", phone);
        u.addProperty("nickname", "用户" + userId);
        u.addProperty("img", "");
        u.addProperty("pass", a.password);
        u.addProperty("time", TIME.format(new Date()));
        u.addProperty("superUserId", inviterId != null && accounts.containsKey(inviterId) ? inviterId : "");
        u.addProperty("superUserId2", "");
        u.addProperty("money", 0f);
        u.addProperty("moneyAll", 0f);
        u.addProperty("reward", seed.get("reward").getAsFloat());
        u.addProperty("reward2", 0f);
        u.addProperty("reward3", 0f);
        u.addProperty("reward4", 0f);
        u.addProperty("appId", "");
        u.addProperty("openId", "");
        u.addProperty("wxAuthTime", "");
        u.addProperty("wxNickname", "");
        u.addProperty("alName", "");
        u.addProperty("alUsername", "");
        u.addProperty("uCountShot", 0);
        applyVip(a, 0, null);
        accounts.put(userId, a);
        return a;
    }

    public JsonObject sendSms(String phone, int type) {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return reply(300, "手机号格式不正确", null);
        }
        boolean exists = accountByPhone(phone) != null;
        if (type == 2 && !exists) {
            return reply(300, "该手机号未注册", null);
        }
        if ((type == 3 || type == 4) && exists) {
            return reply(300, "该手机号已注册", null);
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        return reply(200, "验证码已发送", null);
    }

    public JsonObject changePassword(Map<String, String> p) {
        Account a = accountByPhone(p.get("username"));
        if (a == null) {
            return reply(300, "账号不存在", null);
        }
        String code = p.get("code");
        if (code != null) {
            if (!code.equals(smsCodes.get(a.user.get("phone").getAsString()))) {
                return reply(300, "验证码错误", null);
            }
            smsCodes.remove(a.user.get("phone").getAsString());
        } else if (!a.password.equals(p.get("oldPass"))) {
            return reply(300, "原密码错误", null);
        }
        a.password = p.get("pass");
        a.user.addProperty("pass", a.password);
        return reply(200, "密码修改成功", null);
    }

    public JsonObject changePhone(Account a, String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            return reply(300, "验证码错误", null);
        }
        if (accountByPhone(phone) != null) {
            return reply(300, "该手机号已注册", null);
        }
        smsCodes.remove(phone);
        a.user.addProperty("phone", phone);
        return reply(200, "手机号已更换", null);
    }

    /**
     * The user the request is signed for: headers userid, timestamp and signpass, where signpass
     * is md5(path + the sorted params' keys and values, or the JSON body, + "timestamp" + time +
     * "userid" + userId + the user's pass).
     */
    public Account signedUser(String path, Map<String, String> params, String body, HttpExchange exchange) {
        String userId = exchange.getRequestHeaders().getFirst("userid");
        String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
        String sign = exchange.getRequestHeaders().getFirst("signpass");
        Account a = userId == null ? null : accounts.get(userId);
        if (a == null || timestamp == null || sign == null) {
            return null;
        }
        StringBuilder signed = new StringBuilder(path);
        if (body.isEmpty()) {
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                signed.append(e.getKey()).append(e.getValue());
            }
        } else {
            signed.append(body);
        }
        signed.append("timestamp").append(timestamp).append("userid").append(userId).append(a.user.get("pass").getAsString());
        return md5(signed.toString()).equals(sign) ? a : null;
    }

    public JsonObject userReply(Account a) {
        refreshVip(a);
        JsonObject data = new JsonObject();
        data.add("user", a.user);
        return reply(200, "成功", data);
    }

    public JsonObject salesUsers(Account a, int page, int size) {
        List<JsonObject> rows = new ArrayList<>();
        for (Account c : accounts.values()) {
            if (a.id().equals(c.user.get("superUserId").getAsString())) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", c.id());
                row.addProperty("nickname", c.user.get("nickname").getAsString());
                row.addProperty("phone", c.user.get("phone").getAsString());
                row.addProperty("time", c.user.get("time").getAsString());
                row.addProperty("moneyAll", paidBy(c));
                rows.add(row);
            }
        }
        return page(rows, page, size);
    }

    public float paidBy(Account c) {
        float total = 0;
        for (JsonObject o : orders.values()) {
            if (o.get("userId").getAsString().equals(c.id()) && o.get("status").getAsInt() == 1) {
                total += o.get("realTotal").getAsFloat();
            }
        }
        return total;
    }

    public JsonObject transfer(Account a) {
        if (a.user.get("openId").getAsString().isEmpty()) {
            return reply(300, "请先绑定微信", null);
        }
        float money = a.user.get("money").getAsFloat();
        if (money <= 0) {
            return reply(300, "没有可提现的余额", null);
        }
        a.user.addProperty("money", 0f);
        addFinance(a, 2, "提现", "-" + money, "提现到微信", "");
        return reply(200, "提现成功", a.user);
    }

    public void addFinance(Account a, int type, String typeText, String total, String remark, String orderId) {
        JsonObject row = new JsonObject();
        row.addProperty("financeId", "F" + (a.finance.size() + 1) + a.id());
        row.addProperty("orderId", orderId);
        row.addProperty("userId", a.id());
        row.addProperty("type", type);
        row.addProperty("typeText", typeText);
        row.addProperty("total", total);
        row.addProperty("balance", a.user.get("money").getAsFloat());
        row.addProperty("remark", remark);
        row.addProperty("time", TIME.format(new Date()));
        a.finance.add(0, row);
    }

    // ---------------------------------------------------------------- quotas and membership

    public int vip(Account a) {
        refreshVip(a);
        return a.user.get("vip").getAsInt();
    }

    /** A membership whose end has passed counts as none. */
    public void refreshVip(Account a) {
        String expire = a.user.get("vipExpire").getAsString();
        try {
            if (!expire.isEmpty() && TIME.parse(expire).before(new Date())) {
                applyVip(a, 0, null);
            }
        } catch (Exception ignored) {
        }
    }

    public void applyVip(Account a, int vip, Date end) {
        a.user.addProperty("vip", vip);
        a.user.addProperty("vipExpire", end == null ? "" : TIME.format(end));
        String name = vip == 0 ? "普通用户" : versionName(vip);
        a.user.addProperty("vipText", name);
        a.user.addProperty("vipDesc", end == null ? name : name + " " + TIME.format(end) + "到期");
    }

    public String versionName(int vip) {
        for (JsonElement v : seed.getAsJsonArray("versions")) {
            if (v.getAsJsonObject().get("vip").getAsInt() == vip) {
                return v.getAsJsonObject().get("name").getAsString();
            }
        }
        return "会员";
    }

    public void grant(Account a, int vip, int days) {
        Calendar end = Calendar.getInstance();
        try {
            String expire = a.user.get("vipExpire").getAsString();
            if (vip(a) == vip && !expire.isEmpty()) {
                end.setTime(TIME.parse(expire));
            }
        } catch (Exception ignored) {
        }
        end.add(Calendar.DAY_OF_MONTH, days);
        applyVip(a, Math.max(vip, vip(a)), end.getTime());
    }

    public String countKey(String type) {
        return DAY.format(new Date()) + "/" + type;
    }

    /** 400: receive the free trial first; 401: upgrade; 402: today's uses are spent. */
    public JsonObject checkCount(Account a, String type) {
        JsonObject quota = seed.getAsJsonObject("quota");
        int used = a.counts.getOrDefault(countKey(type), 0);
        int vip = vip(a);
        if (vip == 0 && used >= quota.get("freeDaily").getAsInt()) {
            return reply(400, "领取免费体验会员后即可使用", null);
        }
        if (vip == 1 && used >= quota.get("trialDaily").getAsInt()) {
            return reply(401, "体验会员今日次数已用完，升级会员可继续使用", null);
        }
        if (vip >= 2 && used >= quota.get("memberDaily").getAsInt()) {
            return reply(402, "今日次数已用完，请明天再来", null);
        }
        return reply(200, "可以使用", null);
    }

    public JsonObject editScript(Account a, Map<String, String> p) {
        long id = longOf(p.get("playscriptId"));
        JsonObject script = null;
        for (JsonObject s : a.scripts) {
            if (s.get("playscriptId").getAsLong() == id) {
                script = s;
            }
        }
        if (script == null) {
            JsonObject quota = seed.getAsJsonObject("quota");
            int vip = vip(a);
            if (vip == 0 && a.scripts.size() >= quota.get("freeScripts").getAsInt()) {
                return reply(400, "免费用户最多保存" + quota.get("freeScripts").getAsInt() + "个台本，领取体验会员可保存更多", null);
            }
            if (vip == 1 && a.scripts.size() >= quota.get("trialScripts").getAsInt()) {
                return reply(401, "体验会员最多保存" + quota.get("trialScripts").getAsInt() + "个台本，升级会员不限数量", null);
            }
            script = new JsonObject();
            script.addProperty("playscriptId", nextScriptId++);
            script.addProperty("userId", a.id());
            script.addProperty("client", 1);
            script.addProperty("clientText", "Android");
            script.addProperty("create", intOf(p.get("create")));
            script.addProperty("modifiedCount", 0);
            a.scripts.add(script);
        } else {
            script.addProperty("modifiedCount", script.get("modifiedCount").getAsInt() + 1);
        }
        String content = p.get("content");
        script.addProperty("content", content);
        script.addProperty("length", content == null ? 0 : content.length());
        script.addProperty("time", TIME.format(new Date()));
        script.addProperty("modifiedTime", TIME.format(new Date()));
        JsonObject data = new JsonObject();
        data.addProperty("playscriptId", script.get("playscriptId").getAsLong());
        return reply(200, "保存成功", data);
    }

    public JsonObject rechargeList() {
        JsonArray data = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("versions")) {
            JsonObject version = e.getAsJsonObject().deepCopy();
            // Each version carries its first duration's fields too, for the flat combo list.
            JsonObject first = version.getAsJsonArray("list").get(0).getAsJsonObject();
            version.addProperty("rechargeId", first.get("rechargeId").getAsString());
            version.addProperty("des", first.get("desc").getAsString());
            version.addProperty("num", first.get("num").getAsInt());
            version.addProperty("discount", first.get("discount").getAsInt());
            version.addProperty("price", first.get("price").getAsFloat());
            // price2 is the price before the discount: the app takes the discount off itself.
            version.addProperty("price2", first.get("price").getAsFloat() * first.get("num").getAsInt());
            version.addProperty("type", version.get("vip").getAsInt());
            version.addProperty("typeText", version.get("name").getAsString());
            data.add(version);
        }
        JsonObject reply = reply(200, "成功", data);
        JsonObject promotion = seed.getAsJsonObject("promotion");
        reply.add("favour", promotion.get("favour"));
        reply.add("favourDay", promotion.get("favourDay"));
        return reply;
    }

    public float comboPrice(JsonObject duration) {
        float raw = duration.get("price").getAsFloat() * duration.get("num").getAsInt();
        return Math.round(raw * duration.get("discount").getAsInt()) / 100f;
    }

    public JsonObject pay(Account a, Map<String, String> p) {
        String rechargeId = p.get("rechargeId");
        JsonObject version = null;
        JsonObject duration = null;
        for (JsonElement v : seed.getAsJsonArray("versions")) {
            for (JsonElement d : v.getAsJsonObject().getAsJsonArray("list")) {
                if (d.getAsJsonObject().get("rechargeId").getAsString().equals(rechargeId)) {
                    version = v.getAsJsonObject();
                    duration = d.getAsJsonObject();
                }
            }
        }
        if (duration == null) {
            return reply(300, "套餐不存在", null);
        }
        int vip = version.get("vip").getAsInt();
        int num = duration.get("num").getAsInt();
        int days = vip == 1 ? num : num * 30;
        float price = comboPrice(duration);
        String recommend = p.get("recommend");
        boolean promoted = recommend != null && !recommend.isEmpty() && accounts.containsKey(recommend) && !recommend.equals(a.id());
        JsonObject promotion = seed.getAsJsonObject("promotion");
        if (promoted) {
            if (vip == 1) {
                days += promotion.get("favourDay").getAsInt();
            } else {
                price = Math.max(0, price - promotion.get("favour").getAsFloat());
            }
        }
        String tradeNo = "T" + System.currentTimeMillis() + random.nextInt(1000);
        JsonObject order = new JsonObject();
        order.addProperty("orderId", tradeNo);
        order.addProperty("userId", a.id());
        order.addProperty("title", version.get("name").getAsString() + " " + duration.get("desc").getAsString());
        order.addProperty("total", String.valueOf(comboPrice(duration)));
        order.addProperty("realTotal", String.valueOf(price));
        order.addProperty("vip", vip);
        order.addProperty("days", days);
        order.addProperty("type", vip);
        order.addProperty("typeText", version.get("name").getAsString());
        order.addProperty("status", 0);
        order.addProperty("statusText", "未支付");
        order.addProperty("remark", promoted ? "推荐码 " + recommend : "");
        order.addProperty("financeId", "");
        order.addProperty("time", TIME.format(new Date()));
        orders.put(tradeNo, order);
        if (promoted && a.user.get("superUserId").getAsString().isEmpty()) {
            a.user.addProperty("superUserId", recommend);
        }
        String channel = p.get("channel") == null || p.get("channel").isEmpty() ? "wxpay_app" : p.get("channel");
        JsonObject data = new JsonObject();
        data.addProperty("appid", "YOUR_WECHAT_APP_ID");
        data.addProperty("channel", channel);
        data.addProperty("partnerid", "1900000109");
        data.addProperty("prepayid", "wx" + tradeNo);
        data.addProperty("nonceStr", Integer.toHexString(random.nextInt()));
        data.addProperty("timeStamp", Long.toString(System.currentTimeMillis() / 1000));
        data.addProperty("package", "Sign=WXPay");
        data.addProperty("sign", md5(tradeNo + price).toUpperCase());
        data.addProperty("tradeNo", tradeNo);
        data.addProperty("h5_url", "wxpay_wap".equals(channel) ? baseUrl() + "/pay/h5?tradeNo=" + tradeNo : "");
        return reply(200, "下单成功", data);
    }

    public JsonObject recommendCheck(Account a, String code) {
        if (code == null || code.equals(a.id()) || !accounts.containsKey(code)) {
            return reply(300, "推荐码无效", null);
        }
        return reply(200, "推荐码有效", seed.getAsJsonObject("promotion"));
    }

    public JsonObject orderList(Account a, String type, int page, int size) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (o.get("userId").getAsString().equals(a.id()) && ("99".equals(type) || o.get("type").getAsString().equals(type))) {
                rows.add(0, o);
            }
        }
        return page(rows, page, size);
    }

    // ---------------------------------------------------------------- config and video texts

    public JsonObject sysConfigList(String group) {
        JsonArray entries = seed.getAsJsonObject("sysConfig").getAsJsonArray(group);
        if (entries == null) {
            return reply(300, "配置不存在", null);
        }
        JsonObject data = new JsonObject();
        data.add("list", entries);
        return reply(200, "成功", data);
    }

    public JsonObject sysConfigInfo(String key) {
        String value = null;
        JsonObject info = seed.getAsJsonObject("sysInfo");
        if (info.has(key)) {
            value = info.get(key).getAsString();
        }
        for (Map.Entry<String, JsonElement> group : seed.getAsJsonObject("sysConfig").entrySet()) {
            for (JsonElement e : group.getValue().getAsJsonArray()) {
                if (e.getAsJsonObject().get("key").getAsString().equalsIgnoreCase(key)) {
                    value = e.getAsJsonObject().get("value").getAsString();
                }
            }
        }
        if (value == null) {
            return reply(300, "配置不存在", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("key", key);
        data.addProperty("value", value);
        return reply(200, "成功", data);
    }

    public JsonObject readVideoText(String id) {
        JsonObject text = videoTexts.get(id);
        if (text == null) {
            return reply(300, "没有该视频的文案", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("do", "read");
        data.addProperty("limit", 1);
        data.add("list", text);
        data.addProperty("offset", 0);
        data.addProperty("param", id);
        return reply(200, "成功", data);
    }

    public JsonObject editVideoText(Account a, Map<String, String> p) {
        JsonObject text = new JsonObject();
        text.addProperty("t_id", p.get("id"));
        text.addProperty("t_text", p.get("text"));
        text.addProperty("t_time", TIME.format(new Date()));
        text.addProperty("t_type", intOf(p.get("type")));
        text.addProperty("t_uid", intOf(a.id()));
        text.addProperty("t_url", p.get("url") == null ? "" : p.get("url"));
        videoTexts.put(p.get("id"), text);
        return reply(200, "保存成功", null);
    }

    // ---------------------------------------------------------------- helpers

    public JsonObject page(List<JsonObject> rows, int page, int size) {
        if (size <= 0) {
            size = 20;
        }
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            list.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("all", rows.size());
        return reply(200, "成功", data);
    }

    public static JsonObject reply(int code, String tips, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("tips", tips);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    public static int intOf(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long longOf(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // The app sends values unencoded: only %XX escapes are decoded, a "+" stays a "+".
            params.put(URLDecoder.decode(key.replace("+", "%2B"), StandardCharsets.UTF_8),
                    URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return params;
    }

    public static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

}
