/*
 * Replacement for the short-video sites the video tools read: Douyin (share links, share pages,
 * item info, play redirects and the web search), Kuaishou (short links that set the did cookies, and
 * the photo details they lead to), Xigua (short and mobile links, the page's hydrated data) and
 * Xiaohongshu (short links, the note page's initial state), and the video files. It holds the videos
 * it was given, each a file, a title and a length, and answers from them in the shapes the app's parsers read. The
 * app reaches it through the "video.sites" property (see ApiClient), which sends each request
 * here with the site's host in X-Forwarded-Host.
 */
package sites;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoSites {

    public static class Video {
        public String id;
        public String code;
        public String title;
        public byte[] file;
        public int seconds;
    }

    public final Map<String, Video> videos = new LinkedHashMap<>();
    /** The Kuaishou device ids its short links handed out; photo details answer only those. */
    private final Set<String> kuaishouDids = new HashSet<>();
    private final HttpServer server;

    public VideoSites(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port, the value of the app's "video.sites" property. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Video add(String title, byte[] file, int seconds) {
        Video video = new Video();
        video.id = String.valueOf(7300000000000000000L + videos.size() + 1);
        video.code = "iR" + Integer.toString(videos.size() + 1000, 36);
        video.title = title;
        video.file = file;
        video.seconds = seconds;
        videos.put(video.id, video);
        return video;
    }

    /** What the site's share button copies. */
    public String shareText(Video video) {
        return "8.97 " + video.title + " https://v.douyin.com/" + video.code + "/ 复制此链接，打开抖音搜索，直接观看视频！";
    }

    /** What another site's share button copies: its short link (v.kuaishou.com, v.ixigua.com, xhslink.com). */
    public String shortLink(String host, Video video) {
        return "https://" + host + "/" + video.code + "/";
    }

    private synchronized Video byCode(String code) {
        for (Video video : videos.values()) {
            if (video.code.equals(code)) return video;
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("X-Forwarded-Host"));
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        if (host.equals("v.douyin.com") && parts.length > 1 && byCode(parts[1]) != null) {
            redirect(exchange, "https://www.iesdouyin.com/share/video/" + byCode(parts[1]).id + "/");
        } else if (host.equals("www.iesdouyin.com") && path.startsWith("/web/api/v2/aweme/iteminfo")) {
            itemInfo(exchange, videos.get(query.get("item_ids")));
        } else if (host.equals("www.iesdouyin.com") && path.startsWith("/share/video/")) {
            sharePage(exchange, videos.get(parts[3]));
        } else if (host.equals("aweme.snssdk.com") && videos.containsKey(query.get("video_id"))) {
            redirect(exchange, "https://v26-web.douyinvod.com/" + query.get("video_id") + ".mp4");
        } else if (path.endsWith(".mp4") && videos.containsKey(parts[parts.length - 1].replace(".mp4", ""))) {
            send(exchange, 200, "video/mp4", videos.get(parts[parts.length - 1].replace(".mp4", "")).file);
        } else if (host.equals("www.douyin.com") && path.startsWith("/aweme/v1/web/general/search/single")) {
            search(exchange, query);
        } else if (host.equals("v.kuaishou.com") && parts.length > 1 && byCode(parts[1]) != null) {
            String id = byCode(parts[1]).id;
            String did = "web_" + Long.toHexString(Long.parseLong(id) * 31 + kuaishouDids.size());
            synchronized (this) {
                kuaishouDids.add(did);
            }
            exchange.getResponseHeaders().add("Set-Cookie", "did=" + did + "; path=/; domain=.kuaishou.com");
            exchange.getResponseHeaders().add("Set-Cookie", "didv=" + id.substring(0, 13) + "; path=/; domain=.kuaishou.com");
            redirect(exchange, "https://v.m.chenzhongtech.com/fw/photo/" + id + "?fid=0&shareObjectId=" + id);
        } else if (host.equals("v.m.chenzhongtech.com") && path.startsWith("/fw/photo/")) {
            kuaishouPhoto(exchange, videos.get(parts[3]));
        } else if (host.equals("v.ixigua.com") && parts.length > 1 && byCode(parts[1]) != null) {
            redirect(exchange, "https://m.ixigua.com/video/" + byCode(parts[1]).id + "?app=video_article");
        } else if (host.equals("m.ixigua.com") && path.startsWith("/video/")) {
            redirect(exchange, "https://www.ixigua.com/" + parts[2] + "?logTag=share");
        } else if (host.equals("www.ixigua.com") && parts.length > 1 && videos.containsKey(parts[1])) {
            xiguaPage(exchange, videos.get(parts[1]));
        } else if (host.equals("xhslink.com") && parts.length > 1 && byCode(parts[1]) != null) {
            redirect(exchange, "https://www.xiaohongshu.com/discovery/item/" + byCode(parts[1]).id + "?app_platform=android");
        } else if (host.endsWith("xiaohongshu.com") && videos.containsKey(parts[parts.length - 1])) {
            xiaohongshuPage(exchange, videos.get(parts[parts.length - 1]));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sharePage(HttpExchange exchange, Video video) throws IOException {
        JsonObject info = new JsonObject();
        if (video != null) {
            info.add("item_list", new JsonArray());
            info.getAsJsonArray("item_list").add(item(video));
        } else {
            JsonObject filter = new JsonObject();
            filter.addProperty("detail_msg", "作品不存在");
            info.add("item_list", new JsonArray());
            info.add("filter_list", new JsonArray());
            info.getAsJsonArray("filter_list").add(filter);
        }
        JsonObject app = new JsonObject();
        app.add("videoInfoRes", info);
        JsonObject data = new JsonObject();
        data.add("app", app);
        String html = "<html><head><title>" + (video == null ? "" : video.title) + "</title></head><body>"
                + "<script id=\"RENDER_DATA\" type=\"application/json\">"
                + URLEncoder.encode(data.toString(), "UTF-8") + "</script></body></html>";
        send(exchange, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void itemInfo(HttpExchange exchange, Video video) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status_code", 0);
        reply.add("item_list", new JsonArray());
        if (video != null) reply.getAsJsonArray("item_list").add(item(video));
        send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject item(Video video) {
        JsonObject item = new JsonObject();
        item.addProperty("aweme_id", video.id);
        item.addProperty("desc", video.title);
        // Sets the state at once and returns nothing, unlike CameraX, whose enableTorch returns a
        // ListenableFuture.
        JsonObject music = new JsonObject();
        music.addProperty("duration", video.seconds);
        item.add("music", music);
        JsonObject playAddr = new JsonObject();
        JsonArray urls = new JsonArray();
        urls.add("https://aweme.snssdk.com/aweme/v1/playwm/?video_id=" + video.id + "&ratio=720p");
        playAddr.add("url_list", urls);
        JsonObject cover = new JsonObject();
        cover.add("url_list", new JsonArray());
        JsonObject v = new JsonObject();
        v.add("play_addr", playAddr);
        v.add("cover", cover);
        v.addProperty("duration", video.seconds * 1000L);
        item.add("video", v);
        JsonObject statistics = new JsonObject();
        statistics.addProperty("digg_count", 0);
        item.add("statistics", statistics);
        JsonObject share = new JsonObject();
        share.addProperty("share_url", "https://www.iesdouyin.com/share/video/" + video.id + "/");
        item.add("share_info", share);
        return item;
    }

    /** A Kuaishou photo's details, given only to a device id that a short link set. */
    private void kuaishouPhoto(HttpExchange exchange, Video video) throws IOException {
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        boolean known = false;
        synchronized (this) {
            for (String did : kuaishouDids) known |= cookie.contains("did=" + did + ";");
        }
        JsonObject reply = new JsonObject();
        if (!known) {
            reply.addProperty("result", 2);
            reply.addProperty("error_msg", "请求过于频繁，请稍后再试");
        } else if (video == null) {
            reply.addProperty("result", 1);
            reply.addProperty("error_msg", "作品不存在");
        } else {
            JsonObject url = new JsonObject();
            url.addProperty("url", "https://txmov2.a.kwimgs.com/upic/" + video.id + ".mp4");
            JsonObject photo = new JsonObject();
            photo.addProperty("photoId", video.id);
            photo.addProperty("photoType", "VIDEO");
            photo.addProperty("caption", video.title);
            photo.addProperty("duration", video.seconds * 1000L);
            photo.add("mainMvUrls", new JsonArray());
            photo.getAsJsonArray("mainMvUrls").add(url);
            reply.addProperty("result", 1);
            reply.add("photo", photo);
        }
        send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A Xigua video page; its hydrated data holds one definition whose urls are Base64. */
    private void xiguaPage(HttpExchange exchange, Video video) throws IOException {
        String url = "https://v3-xg-web-pc.ixigua.com/" + video.id + ".mp4";
        JsonObject definition = new JsonObject();
        definition.addProperty("definition", "720p");
        definition.addProperty("size", video.file.length);
        definition.addProperty("main_url", Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8)));
        definition.addProperty("backup_url_1", Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8)));
        JsonObject list = new JsonObject();
        list.add("video_1", definition);
        JsonObject normal = new JsonObject();
        normal.addProperty("video_duration", (double) video.seconds);
        normal.addProperty("media_type", "video");
        normal.add("video_list", list);
        JsonObject data = nest(normal, "normal", "videoResource", "video", "packerData", "gidInformation", "anyVideo");
        page(exchange, video.title, "window._SSR_HYDRATED_DATA=" + data);
    }

    /** A Xiaohongshu note page; the stream's urls lead to the file once their path is the origin key. */
    private void xiaohongshuPage(HttpExchange exchange, Video video) throws IOException {
        JsonObject stream = new JsonObject();
        stream.addProperty("duration", video.seconds * 1000L);
        stream.addProperty("masterUrl", "https://sns-video-bd.xhscdn.com/stream/110/258/" + video.id + "_258");
        stream.add("backupUrls", new JsonArray());
        stream.getAsJsonArray("backupUrls").add("https://sns-video-qc.xhscdn.com/stream/110/258/" + video.id + "_258?sign=0");
        stream.getAsJsonArray("backupUrls").add("https://sns-video-hw.xhscdn.com/stream/110/258/" + video.id + "_258");
        JsonObject streams = new JsonObject();
        streams.add("h264", new JsonArray());
        streams.getAsJsonArray("h264").add(stream);
        streams.add("h265", new JsonArray());
        JsonObject consumer = new JsonObject();
        consumer.addProperty("originVideoKey", "pre_post/" + video.id + ".mp4");
        JsonObject videoInfo = nest(streams, "stream", "media");
        videoInfo.add("consumer", consumer);
        JsonObject note = new JsonObject();
        note.addProperty("noteId", video.id);
        note.addProperty("type", "video");
        note.addProperty("title", video.title);
        note.add("video", videoInfo);
        JsonObject map = new JsonObject();
        map.add(video.id, nest(note, "note"));
        JsonObject state = new JsonObject();
        state.addProperty("firstNoteId", video.id);
        state.add("noteDetailMap", map);
        page(exchange, video.title, "window.__INITIAL_STATE__=" + nest(state, "note"));
    }

    /** value inside objects keyed by the names, innermost first. */
    private static JsonObject nest(JsonObject value, String... names) {
        for (String name : names) {
            JsonObject outer = new JsonObject();
            outer.add(name, value);
            value = outer;
        }
        return value;
    }

    private static void page(HttpExchange exchange, String title, String script) throws IOException {
        String html = "<html><head><title>" + title + "</title></head><body><script>" + script + "</script></body></html>";
        send(exchange, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void search(HttpExchange exchange, Map<String, String> query) throws IOException {
        String keyword = query.getOrDefault("keyword", "");
        int offset = Integer.parseInt(query.getOrDefault("offset", "0").replace(",", ""));
        int count = Integer.parseInt(query.getOrDefault("count", "10").replace(",", ""));
        List<Video> found = new ArrayList<>();
        synchronized (this) {
            for (Video video : videos.values()) {
                if (!keyword.isEmpty() && video.title.contains(keyword)) found.add(video);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + count); i++) {
            JsonObject entry = new JsonObject();
            entry.add("aweme_info", item(found.get(i)));
            data.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status_code", 0);
        reply.addProperty("has_more", offset + count < found.size() ? 1 : 0);
        reply.add("data", data);
        send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/html", new byte[0]);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
