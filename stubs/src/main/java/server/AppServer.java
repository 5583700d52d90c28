// Stand-in for every server the app talks to (utlis/CommonUrl and the SDK stand-ins): the api host,
// the report host, the strategy-guide host, the web site's pages, and the object hosts (OSS
// buckets, the <bucket>.cdn.example and image.<bucket>.cdn.example CDN, the video upload host).
// It is an HTTP proxy on 127.0.0.1: after proxyTo(port) the JVM's HttpURLConnection sends every
// http:// request here, and it is answered from in-memory state that the requests build up
// (accounts, SMS codes, notes, comments, follows, messages, dynamics, uploads...) plus the content
// no job creates, read from resources/server/seed.json. Nothing is forwarded to a real address.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class AppServer {
    private static final long DAY = 24 * 3600 * 1000L;
    /** The guide host's partner key and package id, as the app's SignatureHelper holds them. */
    private static final String GL_KEY = "GL_SIGN_KEY_PLACEHOLDER_00000000";
    private static final String GL_PACKAGE = "YOUR_GL_PACKAGE_ID";

    private final HttpServer http;
    private final JSONObject seed;
    private final SecureRandom random = new SecureRandom();
    private long lastId = 1000;
    private final String gamesVersion = time(System.currentTimeMillis());

    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, JSONObject> games = new LinkedHashMap<>();
    private final Map<Long, JSONObject> topics = new LinkedHashMap<>();
    private final Map<Long, JSONObject> notes = new TreeMap<>(Collections.reverseOrder());
    private final Map<Long, JSONObject> comments = new TreeMap<>(Collections.reverseOrder());
    /** noteId -> userId -> 1 like / 0 dislike. */
    private final Map<Long, Map<Long, Integer>> moods = new HashMap<>();
    private final Map<Long, Set<Long>> follows = new HashMap<>();
    private final Map<Long, Set<Long>> gameFollows = new HashMap<>();
    /** "userId:gameId" -> when that follow began (the game ranking counts new followers). */
    private final Map<String, Long> gameFollowTimes = new HashMap<>();
    private final Map<Long, Set<Long>> topicFollows = new HashMap<>();
    private final Map<Long, Set<Long>> blocks = new HashMap<>();
    private final Map<Long, Set<Long>> collections = new HashMap<>();
    private final Map<Long, Set<Long>> commentLikes = new HashMap<>();
    private final List<JSONObject> pms = new ArrayList<>();
    private final List<JSONObject> dynamics = new ArrayList<>();
    private final List<JSONObject> sns = new ArrayList<>();
    private final List<JSONObject> credits = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> pushes = new ArrayList<>();
    private final Map<String, JSONObject> smsCodes = new HashMap<>();
    private final Set<String> nonces = new HashSet<>();
    private final Map<String, JSONObject> stsTokens = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();
    private final Map<String, Map<Integer, byte[]>> uploads = new HashMap<>();

    private AppServer() throws IOException {
        seed = JSON.parseObject(new String(readAll(AppServer.class.getResourceAsStream("/server/seed.json")),
                StandardCharsets.UTF_8));
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            u.put("token", token());
            users.put(u.getLongValue("userId"), u);
        }
        for (Object o : seed.getJSONArray("games")) {
            games.put(((JSONObject) o).getLongValue("gameId"), (JSONObject) o);
        }
        for (Object o : seed.getJSONArray("topics")) {
            JSONObject t = (JSONObject) o;
            t.put("time", System.currentTimeMillis());
            topics.put(t.getLongValue("topicId"), t);
        }
        for (Map.Entry<String, Object> e : seed.getJSONObject("images").entrySet()) {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.decode((String) e.getValue()));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            objects.put(e.getKey(), png.toByteArray());
            objectTypes.put(e.getKey(), "image/png");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a server with fresh state on a free port of 127.0.0.1. */
    public static AppServer start() throws IOException {
        AppServer server = new AppServer();
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Sends this JVM's plain-http traffic (HttpURLConnection) through the server on that port. */
    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** The last SMS code sent to the phone and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        JSONObject sms = smsCodes.get(phone);
        return sms == null ? null : sms.getString("code");
    }

    /** A copy of what the server holds for this account (guest or member: token, phone, password, deviceId...), or null. */
    public synchronized JSONObject account(long userId) {
        JSONObject u = users.get(userId);
        return u == null ? null : (JSONObject) u.clone();
    }

    /** The analytics events received on the report host (eventId, params and the other fields). */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** The push messages sent so far (deviceId, messageId, title, content: the JSON the app's PushMessage reads). */
    public synchronized List<JSONObject> pushes() {
        return new ArrayList<>(pushes);
    }

    /** The feedback received (userId, content, time). */
    public synchronized List<JSONObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The build appversion/getLatest offers: the seed's, unless a test offers a newer one. */
    private JSONObject appVersion;

    /**
     * Offers a newer build (a test's setting): getLatest answers with this version name, and its
     * download link serves the APK (with none, the link answers 404).
     */
    public synchronized void offerUpdate(String versionName, byte[] apk) {
        appVersion = copy(seed.getJSONObject("appVersion"));
        appVersion.put("versionName", versionName);
        appVersion.put("versionCode", appVersion.getIntValue("versionCode") + 1);
        URI link = URI.create(appVersion.getString("downloadLink"));
        String key = link.getHost().replace(".cdn.example", "") + link.getPath();
        if (apk != null) {
            objects.put(key, apk);
            objectTypes.put(key, "application/vnd.android.package-archive");
        }
    }

    /**
     * Answers an api call as it comes from that user's app (for what other people do in a test:
     * note/post, comment/post, user/follow...): the reply, or its failure code and message.
     */
    public synchronized JSONObject call(long userId, String path, JSONObject params) throws Exception {
        Req r = new Req(path, params);
        r.user = users.get(userId);
        try {
            return call(r);
        } catch (Fail f) {
            return o("success", "0", "code", String.valueOf(f.code), "message", f.getMessage());
        }
    }

    // ---------- HTTP ----------

    private void serve(HttpExchange exchange) throws IOException {
        Req r = null;
        byte[] out;
        try {
            r = new Req(exchange);
            Object reply;
            synchronized (this) {
                reply = route(r);
            }
            if (reply instanceof JSONObject) {
                r.type = "application/json;charset=UTF-8";
                out = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)
                        .getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof byte[]) {
                out = (byte[]) reply;
            } else {
                r.status = 404;
                out = ("no " + r.host + "/" + r.path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (r == null) {
                exchange.close();
                return;
            }
            r.status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", r.type == null ? "application/octet-stream" : r.type);
        if (r.etag != null) {
            exchange.getResponseHeaders().set("ETag", r.etag);
        }
        exchange.sendResponseHeaders(r.status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object route(Req r) throws Exception {
        if (r.host.startsWith("api.")) {
            return api(r);
        } else if (r.host.startsWith("report.")) {
            return report(r);
        } else if (r.path.startsWith("apiadd/")) {
            return guide(r);
        } else if (r.host.equals("www.appmaker.example")) {
            String page = seed.getJSONObject("pages").getString(r.path);
            r.type = "text/html;charset=UTF-8";
            return page == null ? null : page.getBytes(StandardCharsets.UTF_8);
        }
        return object(r);
    }

    // ---------- api host ----------

    private JSONObject api(Req r) throws Exception {
        try {
            if (!r.path.equals("sys/timestamp")) {
                verify(r);
            }
            return call(r);
        } catch (Fail f) {
            return o("success", "0", "code", String.valueOf(f.code), "message", f.getMessage());
        }
    }

    /** SignatureHelper's HMAC: a login user's key is its token + "&", a guest's is "&". */
    private void verify(Req r) throws Fail {
        String nonce = r.q("nonce");
        String signature = r.q("signature");
        boolean hasUser = r.p.containsKey("loginUserId");
        long id = r.l("loginUserId");
        String text = (hasUser ? "loginUserId=" + r.q("loginUserId") + "&" : "") + "nonce=" + nonce + "&timestamp="
                + r.q("timestamp");
        JSONObject u = users.get(id);
        boolean member = u != null && !u.getBooleanValue("guest");
        if (signature.isEmpty() || !signature.equals(hmac(text, member ? u.getString("token") + "&" : "&"))) {
            // A key other than "&" for an unknown id is a token this server does not hold (any more).
            throw new Fail(member || (hasUser && u == null) ? 4001 : 4005, "signature");
        }
        if (!nonces.add(id + ":" + nonce)) {
            throw new Fail(4003, "nonce");
        }
        r.user = u;
    }

    private JSONObject call(Req r) throws Exception {
        JSONObject me = r.user;
        long my = me == null ? 0 : me.getLongValue("userId");
        String path = r.path;
        switch (path) {
        case "sys/timestamp":
            return ok("timestamp", now(), "longTimestamp", now());
        case "user/join": {
            if (r.q("deviceId").isEmpty()) {
                throw new Fail(4004, "deviceId");
            }
            JSONObject u = newUser("游客" + (lastId + 1), true);
            u.put("deviceId", r.q("deviceId"));
            u.put("os", r.q("os"));
            return ok("userId", u.get("userId"), "token", u.get("token"), "userExt", ext(u, null));
        }
        case "userSms/sendByRegister":
        case "userSms/sendByResetPwd":
        case "userSms/sendByUpdateMobilePhone": {
            String phone = r.q("mobilePhone");
            if (!phone.matches("1\\d{10}")) {
                throw new Fail(4004, "手机号格式错误");
            }
            JSONObject owner = byPhone(phone);
            if (path.endsWith("Register") && owner != null) {
                throw new Fail(4203, "手机号已注册");
            } else if (path.endsWith("ResetPwd") && owner == null) {
                throw new Fail(4201, "手机号不存在");
            } else if (path.endsWith("MobilePhone")) {
                member(r);
                if (owner != null) {
                    throw new Fail(4023, "该手机号已绑定");
                }
            }
            JSONObject old = smsCodes.get(phone);
            if (old != null && now() - old.getLongValue("time") < 60 * 1000) {
                throw new Fail(7003, "获取验证码过于频繁");
            }
            String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            smsCodes.put(phone, o("code", code, "time", now()));
            System.out.println("[server] SMS to " + phone + ": " + code);
            return ok();
        }
        case "user/register": {
            String phone = r.q("mobilePhone");
            if (byPhone(phone) != null) {
                throw new Fail(4203, "手机号已注册");
            }
            useCode(phone, r.q("idenCode"));
            JSONObject u = newUser("玩家" + (lastId + 1), false);
            u.put("phone", phone);
            u.put("password", r.q("password"));
            u.put("deviceId", r.q("deviceId"));
            credit(u, "register");
            return login(u, true);
        }
        case "user/login": {
            JSONObject u = byPhone(r.q("mobilePhone"));
            if (u == null) {
                throw new Fail(4201, "手机号不存在");
            } else if (!r.q("password").equals(u.getString("password"))) {
                throw new Fail(4202, "密码不正确");
            }
            u.put("token", token());
            u.put("deviceId", r.q("deviceId"));
            return login(u, false);
        }
        case "user/snsLogin": {
            JSONObject bind = snsBind(r.q("snsType"), r.q("snsUserId"));
            boolean created = bind == null;
            JSONObject u;
            if (created) {
                u = newUser(r.q("snsNickName").isEmpty() ? "玩家" + (lastId + 1) : r.q("snsNickName"), false);
                u.put("headPhoto", r.q("snsHeadPhoto"));
                credit(u, "register");
                sns.add(o("userId", u.get("userId"), "snsType", r.q("snsType"), "snsUserId", r.q("snsUserId"),
                        "snsNickName", r.q("snsNickName"), "snsHeadPhoto", r.q("snsHeadPhoto"), "bindTime", now()));
            } else {
                u = users.get(bind.getLongValue("userId"));
                u.put("token", token());
            }
            return login(u, created);
        }
        case "user/logout":
            if (me != null && !me.getBooleanValue("guest")) {
                me.put("token", token());
            }
            return ok();
        case "user/resetPwd": {
            JSONObject u = byPhone(r.q("mobilePhone"));
            if (u == null) {
                throw new Fail(4201, "手机号不存在");
            }
            useCode(r.q("mobilePhone"), r.q("idenCode"));
            u.put("password", r.q("password"));
            u.put("token", token());
            return ok();
        }
        case "user/updateMobilePhone": {
            member(r);
            String phone = r.q("mobilePhone");
            if (byPhone(phone) != null) {
                throw new Fail(4023, "该手机号已绑定");
            }
            useCode(phone, r.q("idenCode"));
            me.put("phone", phone);
            return ok();
        }
        case "user/onlineVerify": {
            member(r);
            String today = day(now());
            if (!today.equals(me.getString("onlineDay"))) {
                me.put("onlineDay", today);
                credit(me, "online");
            }
            return ok("credit", me.getIntValue("credit"));
        }
        case "user/offlineVerify":
            member(r);
            me.put("onlineTime", r.l("onlineTime"));
            me.put("onlineTimeTotal", r.l("onlineTimeTotal"));
            return ok("credit", me.getIntValue("credit"));
        case "user/getSnsList": {
            member(r);
            JSONArray list = new JSONArray();
            for (JSONObject s : sns) {
                if (s.getLongValue("userId") == my) {
                    list.add(s);
                }
            }
            return ok("snsList", list);
        }
        case "user/snsBind": {
            member(r);
            JSONObject bind = snsBind(r.q("snsType"), r.q("snsUserId"));
            if (bind != null) {
                throw new Fail(bind.getLongValue("userId") == my ? 4210 : 4211, "账号已经绑定");
            }
            for (JSONObject s : sns) {
                if (s.getLongValue("userId") == my && s.getString("snsType").equals(r.q("snsType"))) {
                    throw new Fail(4210, "请勿重复绑定第三方");
                }
            }
            sns.add(o("userId", my, "snsType", r.q("snsType"), "snsUserId", r.q("snsUserId"), "snsNickName",
                    r.q("snsNickName"), "snsHeadPhoto", r.q("snsHeadPhoto"), "bindTime", now()));
            return ok();
        }
        case "user/snsUnBind": {
            member(r);
            JSONObject bind = snsBind(r.q("snsType"), r.q("snsUserId"));
            if (bind == null || bind.getLongValue("userId") != my) {
                throw new Fail(4212, "该账号未绑定");
            }
            sns.remove(bind);
            return ok();
        }
        case "userConfigure/get":
            member(r);
            return ok("configure", o("userId", my, "pm", pref(me, "pm"), "at", pref(me, "at")));
        case "userConfigure/updateState":
            member(r);
            if (!r.q("type").equals("pm") && !r.q("type").equals("at")) {
                throw new Fail(4004, "type");
            }
            me.put(r.q("type"), r.i("value") == 0 ? 0 : 1);
            return ok();
        case "user/getBlocks": {
            member(r);
            JSONArray list = new JSONArray();
            JSONArray exts = new JSONArray();
            for (long id : set(blocks, my)) {
                list.add(o("userId", my, "blockUserId", id));
                exts.add(ext(users.get(id), me));
            }
            return ok("blocks", list, "userExts", exts);
        }
        case "user/block": {
            member(r);
            long id = r.l("blockUserId");
            if (!users.containsKey(id) || id == my) {
                throw new Fail(4230, "用户不存在");
            }
            if (r.i("block") == 1 && !set(blocks, my).add(id)) {
                throw new Fail(4231, "已在黑名单");
            } else if (r.i("block") == 0) {
                set(blocks, my).remove(id);
            }
            return ok();
        }
        case "feedback/post":
            if (r.q("content").trim().isEmpty()) {
                throw new Fail(4004, "content");
            }
            feedbacks.add(o("userId", my, "content", r.q("content"), "time", now()));
            return ok();
        case "appversion/getLatest": {
            JSONObject v = appVersion != null ? appVersion : seed.getJSONObject("appVersion");
            if (!newer(v.getString("versionName"), r.q("appVersion"))) {
                return ok();
            }
            JSONObject info = o("appVersion", v.getString("versionName"), "shortVersion",
                    v.getString("versionName").substring(0, 4), "channel", r.q("channel"));
            info.putAll(v);
            return ok("appVersion", info);
        }
        case "appConfig/get":
            return ok("configs", seed.getJSONObject("appConfig"));
        case "advert/getCurrent":
            for (Object o : seed.getJSONArray("adverts")) {
                JSONObject a = (JSONObject) o;
                if (a.getLongValue("beginTime") <= now() && (a.getLongValue("endTime") == 0
                        || now() <= a.getLongValue("endTime"))) {
                    JSONObject advert = o("imgUrl", cdn(a.getString("bucket"), a.getString("attachmentUrl")));
                    advert.putAll(a);
                    return ok("advert", advert);
                }
            }
            return ok();
        case "sts/get": {
            if (me == null) {
                throw new Fail(4009, "请先注册");
            }
            JSONObject t = o("accessKeyId", "STS." + token().substring(0, 16), "accessKeySecret", token(),
                    "securityToken", token(), "expiration", now() + 3600 * 1000L, "currentTime", now());
            stsTokens.put(t.getString("accessKeyId"), t);
            return ok("data", t);
        }

        // notes
        case "note/getFeeds": {
            member(r);
            int type = r.i("type");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject n : visibleNotes(me)) {
                if (type == 1 ? set(gameFollows, my).contains(n.getLongValue("gameId"))
                        : type == 3 ? set(follows, my).contains(n.getLongValue("userId"))
                        : type == 4 && !Collections.disjoint(set(topicFollows, my), ids(n.getJSONArray("topicIds")))) {
                    list.add(n);
                }
            }
            return notesReply(page(list, r, "noteId"), me);
        }
        case "note/getHots":
            return notesReply(page(sortDesc(scored(visibleNotes(me)), "hotVal"), r, "noteId"), me);
        case "note/getRecents":
            return notesReply(page(visibleNotes(me), r, "noteId"), me);
        case "note/getNotesByUserId":
        case "note/getNotesByGameId":
        case "note/getNotesByTopicId": {
            String key = path.endsWith("UserId") ? "userId" : path.endsWith("GameId") ? "gameId" : "topicId";
            long id = r.l(key);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject n : visibleNotes(me)) {
                if (key.equals("topicId") ? ids(n.getJSONArray("topicIds")).contains(id) : n.getLongValue(key) == id) {
                    list.add(n);
                }
            }
            if (key.equals("topicId") && r.i("type") == 2) {
                sortDesc(scored(list), "hotVal");
            }
            return notesReply(page(list, r, "noteId"), me);
        }
        case "note/getCollectionsByUserId": {
            List<JSONObject> list = new ArrayList<>();
            List<Long> ids = new ArrayList<>(set(collections, r.l("userId")));
            Collections.reverse(ids);
            for (long id : ids) {
                JSONObject n = notes.get(id);
                if (n != null && canSee(me, n)) {
                    list.add(n);
                }
            }
            return notesReply(page(list, r, "noteId"), me);
        }
        case "note/getFeedsByUserId":
        case "note/getFeedsFromGameByUserId":
        case "note/getCommentedByUserId": {
            long id = path.endsWith("CommentedByUserId") ? r.l("userId") : member(r).getLongValue("userId");
            Set<Long> commented = new HashSet<>();
            for (JSONObject c : comments.values()) {
                if (c.getLongValue("userId") == id && c.getIntValue("state") == 0) {
                    commented.add(c.getLongValue("objectId"));
                }
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject n : visibleNotes(me)) {
                boolean game = set(gameFollows, id).contains(n.getLongValue("gameId"));
                if (path.endsWith("CommentedByUserId") ? commented.contains(n.getLongValue("noteId"))
                        : game || (path.endsWith("FeedsByUserId") && set(follows, id).contains(n.getLongValue("userId")))) {
                    list.add(n);
                }
            }
            return notesReply(page(list, r, "noteId"), me);
        }
        case "note/get": {
            JSONObject n = note(r.l("noteId"));
            if (!canSee(me, n)) {
                throw new Fail(5002, "无权查看");
            }
            return ok("data", o("note", noteV(n), "userExt", ext(users.get(n.getLongValue("userId")), me), "noteGeo",
                    geo(n), "noteAttaches", n.getJSONArray("attaches")));
        }
        case "note/post": {
            member(r);
            JSONObject body = r.json != null ? r.json : new JSONObject(new HashMap<String, Object>(r.p));
            JSONArray attaches = body.getJSONArray("noteAttaches");
            if (attaches == null || attaches.isEmpty()) {
                throw new Fail(4004, "noteAttaches");
            }
            JSONObject n = o("noteId", id(), "userId", my, "gameId", body.getLongValue("gameId"), "content",
                    body.getString("content"), "visible", body.getIntValue("visible"), "time", now(), "state", 0);
            for (int i = 0; i < attaches.size(); i++) {
                JSONObject a = attaches.getJSONObject(i);
                a.put("id", id());
                a.put("noteId", n.get("noteId"));
                a.put("sort", i);
            }
            n.put("attaches", attaches);
            JSONArray topicIds = new JSONArray();
            // A topic's name is its tag with the # marks, as the app inserts it into a note and looks it up.
            Matcher m = Pattern.compile("#([^#\\s]{1,20})#").matcher(dec(n.getString("content")));
            while (m.find()) {
                JSONObject t = topicByName(m.group());
                if (t == null) {
                    t = o("topicId", id(), "topic", m.group(), "introduction", "", "creator", my, "gameId",
                            n.get("gameId"), "time", now());
                    topics.put(t.getLongValue("topicId"), t);
                }
                topicIds.add(t.get("topicId"));
                dynamic(t.getLongValue("creator"), 8, my, 8, t.getLongValue("topicId"), t.getLongValue("creator"),
                        n.getString("content"));
            }
            n.put("topicIds", topicIds);
            notes.put(n.getLongValue("noteId"), n);
            mentions(n.getString("content"), my, n.getLongValue("noteId"));
            credit(me, "publish_note");
            return ok("data", o("noteId", n.get("noteId")));
        }
        case "note/like": {
            member(r);
            JSONObject n = note(r.l("noteId"));
            if (n.getLongValue("userId") == my) {
                throw new Fail(4310, "不能赞或者踩自己的帖子");
            }
            int like = r.i("like") == 1 ? 1 : 0;
            Integer old = moods(n).put(my, like);
            if (old != null && old == like) {
                throw new Fail(4311, "repeat");
            }
            dynamic(n.getLongValue("userId"), like == 1 ? 5 : 6, my, 5, n.getLongValue("noteId"),
                    n.getLongValue("userId"), "");
            return ok();
        }
        case "note/collection": {
            member(r);
            JSONObject n = note(r.l("noteId"));
            if (n.getLongValue("userId") == my) {
                throw new Fail(4320, "不能收藏自己的帖子");
            }
            if (r.i("collection") == 1 && !set(collections, my).add(n.getLongValue("noteId"))) {
                throw new Fail(4321, "已收藏");
            } else if (r.i("collection") == 0) {
                set(collections, my).remove(n.getLongValue("noteId"));
            }
            return ok();
        }
        case "note/delete": {
            member(r);
            JSONObject n = note(r.l("noteId"));
            if (n.getLongValue("userId") != my) {
                throw new Fail(5002, "权限不够");
            }
            n.put("state", -1);
            return ok("message", "删除成功");
        }
        case "report/post": {
            member(r);
            String key = my + ":" + r.q("type") + ":" + r.q("objectId");
            for (JSONObject rep : reports) {
                if (rep.getString("key").equals(key)) {
                    throw new Fail(6000, "已经举报过啦");
                }
            }
            reports.add(o("key", key, "userId", my, "objectId", r.l("objectId"), "type", r.i("type"), "time", now()));
            return ok("message", "举报成功");
        }
        case "share/share":
            if (me != null && !me.getBooleanValue("guest")) {
                credit(me, "share");
            }
            return ok("credit", me == null ? 0 : me.getIntValue("credit"));

        // comments
        case "comment/getComments": {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : comments.values()) {
                if (c.getLongValue("objectId") == r.l("objectId") && c.getIntValue("state") == 0) {
                    list.add(commentV(c));
                }
            }
            list = page(list, r, "commentId");
            JSONArray exts = new JSONArray();
            Set<Long> seen = new HashSet<>();
            for (JSONObject c : list) {
                if (seen.add(c.getLongValue("userId"))) {
                    exts.add(ext(users.get(c.getLongValue("userId")), me));
                }
            }
            return ok("data", o("comments", list, "userExts", exts));
        }
        case "comment/post": {
            member(r);
            JSONObject n = note(r.l("objectId"));
            if (r.q("content").isEmpty()) {
                throw new Fail(4004, "content");
            }
            JSONObject c = o("commentId", id(), "objectId", n.get("noteId"), "subObjectId", r.l("subObjectId"),
                    "userId", my, "content", r.q("content"), "time", now(), "state", 0,
                    "mood", r.p.containsKey("mood") ? r.i("mood") : 3, "axisTime", r.l("axisTime"),
                    "axisX", r.f("axisX"), "axisY", r.f("axisY"), "axisDisplay", r.q("axisDisplay"));
            comments.put(c.getLongValue("commentId"), c);
            long author = n.getLongValue("userId");
            if (c.getIntValue("mood") != 3 && author != my) {
                moods(n).put(my, c.getIntValue("mood") == 0 ? 0 : 1);
            }
            dynamic(author, 4, my, 3, n.getLongValue("noteId"), author, c.getString("content"));
            mentions(c.getString("content"), my, n.getLongValue("noteId"));
            credit(me, "comment");
            return ok("data", o("commentId", c.get("commentId")));
        }
        case "comment/delete": {
            member(r);
            JSONObject c = comments.get(r.l("commentId"));
            if (c == null || c.getIntValue("state") != 0) {
                throw new Fail(4400, "评论不存在");
            }
            JSONObject n = notes.get(c.getLongValue("objectId"));
            if (c.getLongValue("userId") != my && (n == null || n.getLongValue("userId") != my)) {
                throw new Fail(5002, "权限不够");
            }
            c.put("state", -1);
            return ok();
        }
        case "comment/like": {
            member(r);
            JSONObject c = comments.get(r.l("commentId"));
            if (c == null || c.getIntValue("state") != 0) {
                throw new Fail(4400, "评论不存在");
            } else if (c.getLongValue("userId") == my) {
                throw new Fail(4410, "不能赞或者踩自己的评论");
            }
            Set<Long> likers = set(commentLikes, c.getLongValue("commentId"));
            if (r.i("like") == 1 && !likers.add(my)) {
                throw new Fail(4411, "repeat");
            } else if (r.i("like") != 1) {
                likers.remove(my);
            }
            return ok("first", likers.size() == 1);
        }

        // discovery, recommend, rank, search
        case "recommend/getTops": {
            String[] types = r.q("types").split(",");
            String[] limits = r.q("limits").split(",");
            JSONObject data = new JSONObject();
            for (int i = 0; i < types.length; i++) {
                List<JSONObject> list = recommend(Integer.parseInt(types[i].trim()), me);
                int limit = i < limits.length ? Integer.parseInt(limits[i].trim()) : 0;
                data.put("recommend_" + types[i].trim(), limit > 0 && limit < list.size() ? list.subList(0, limit) : list);
            }
            return ok("data", data);
        }
        case "recommend/getMore": {
            int type = r.i("type");
            List<JSONObject> list = type == 5 ? recommend(9, me) : recommend(type, me);
            if (r.i("limit") > 0 && r.i("limit") < list.size()) {
                list = list.subList(0, r.i("limit"));
            }
            list = page(list, r, "recommendId");
            JSONArray out = new JSONArray();
            for (JSONObject item : list) {
                out.add(type == 3 ? o("userExt", ext(users.get(item.getLongValue("userId")), me))
                        : type == 4 ? o("topic", topicV(topics.get(item.getLongValue("topicId")), me)) : item);
            }
            return ok("list", out);
        }
        case "fightpic/getTitle": {
            long latest = 0;
            for (Object o : seed.getJSONArray("fightPics")) {
                latest = Math.max(latest, ((JSONObject) o).getLongValue("time"));
            }
            return ok("data", o("fight_pic_title", seed.getString("fightPicTitle"), "fight_pic_timestamp",
                    String.valueOf(latest)));
        }
        case "fightpic/findFightPics": {
            List<JSONObject> list = new ArrayList<>();
            for (Object o : seed.getJSONArray("fightPics")) {
                JSONObject f = (JSONObject) o;
                String url = cdn("prirenix-pic", f.getString("attachmentUrl"));
                list.add(o("id", f.get("id"), "title", f.get("title"), "attachmentUrl", url, "link", url, "time",
                        f.get("time")));
            }
            return ok("list", page(sortDesc(list, "time"), r, "id"));
        }
        case "ranking/get": {
            JSONArray out = new JSONArray();
            for (Object o : JSON.parseArray(r.q("rankParams"))) {
                JSONObject param = (JSONObject) o;
                for (String flag : param.getString("rankFlags").split(",")) {
                    out.add(o("rankFlag", Integer.parseInt(flag.trim()), "type", param.getIntValue("type"), "data",
                            rank(param.getIntValue("type"), Integer.parseInt(flag.trim()), param.getIntValue("limit"), me)));
                }
            }
            return ok("list", out);
        }
        case "ranking/getForNote":
        case "ranking/getForUser":
            return ok("list", rank(path.endsWith("Note") ? 1 : 2, r.i("rankFlag"), r.i("limit"), me));
        case "index/getHotKeyword": {
            JSONArray list = new JSONArray();
            JSONArray words = seed.getJSONArray("hotKeywords");
            for (int i = 0; i < words.size() && (r.i("limit") <= 0 || i < r.i("limit")); i++) {
                list.add(o("id", i + 1, "text", words.getString(i)));
            }
            return ok("list", list);
        }
        case "index/findSuggests": {
            Set<String> names = new LinkedHashSet<>();
            List<String> all = new ArrayList<>();
            for (JSONObject g : games.values()) {
                all.add(g.getString("name"));
            }
            for (JSONObject t : topics.values()) {
                all.add(t.getString("topic"));
            }
            for (JSONObject u : users.values()) {
                if (!u.getBooleanValue("guest")) {
                    all.add(dec(u.getString("nickName")));
                }
            }
            for (String name : all) {
                if (names.size() < 10 && matches(name, r.q("word"))) {
                    names.add(name);
                }
            }
            return ok("list", new ArrayList<>(names));
        }
        case "index/queryUser":
        case "index/queryNote":
        case "index/queryTopic":
        case "index/queryGame": {
            String text = r.q("text");
            List<JSONObject> list = new ArrayList<>();
            if (path.endsWith("User")) {
                for (JSONObject u : users.values()) {
                    if (!u.getBooleanValue("guest") && matches(dec(u.getString("nickName")), text)) {
                        JSONObject e = ext(u, me);
                        e.put("id", e.get("userId"));
                        e.put("nickName", dec(u.getString("nickName"))); // search answers display text
                        list.add(e);
                    }
                }
            } else if (path.endsWith("Note")) {
                for (JSONObject n : visibleNotes(me)) {
                    if (matches(dec(n.getString("content")), text)) {
                        JSONObject v = noteV(n);
                        v.put("id", v.get("noteId"));
                        v.put("nickName", dec(users.get(n.getLongValue("userId")).getString("nickName")));
                        v.put("content", dec(n.getString("content")));
                        list.add(v);
                    }
                }
            } else if (path.endsWith("Topic")) {
                for (JSONObject t : topics.values()) {
                    if (matches(t.getString("topic"), text)) {
                        list.add(topicV(t, me));
                    }
                }
            } else {
                for (JSONObject g : games.values()) {
                    if (matches(g.getString("name"), text)) {
                        list.add(gameV(g, me));
                    }
                }
            }
            return ok("queryResult", o("count", list.size(), "list", page(list, r, "id")));
        }

        // games and topics
        case "game/getGamesByVersion": {
            List<JSONObject> list = new ArrayList<>();
            if (!gamesVersion.equals(r.q("version"))) {
                for (JSONObject g : games.values()) {
                    list.add(gameV(g, me));
                }
            }
            return ok("games", list, "currentTime", gamesVersion);
        }
        case "game/getGamesFollowCount": {
            JSONObject data = new JSONObject();
            for (long id : games.keySet()) {
                data.put(String.valueOf(id), gameFollowers(id));
            }
            return ok("data", data);
        }
        case "game/get": {
            JSONObject g = game(r.l("gameId"));
            JSONArray shots = new JSONArray();
            for (Object s : g.getJSONArray("screenshots")) {
                shots.add(o("gameId", g.get("gameId"), "bucket", "prirenix-pic", "screenshotUrl", s));
            }
            return ok("game", gameV(g, me), "screenshots", shots, "device", g.getJSONObject("device"), "glInfo",
                    o("glId", g.get("gameId")));
        }
        case "game/follow":
        case "game/followBatch": {
            member(r);
            boolean follow = r.i("follow") == 1;
            String[] ids = (path.endsWith("Batch") ? r.q("gameIds") : r.q("gameId")).split(",");
            Set<Long> mine = set(gameFollows, my);
            if (follow && r.i("reset") == 1) {
                mine.clear();
                gameFollowTimes.keySet().removeIf(k -> k.startsWith(my + ":"));
            }
            for (String s : ids) {
                if (s.trim().isEmpty()) {
                    continue;
                }
                long id = game(Long.parseLong(s.trim())).getLongValue("gameId");
                if (follow && !mine.add(id) && ids.length == 1) {
                    throw new Fail(4621, "已关注");
                } else if (!follow) {
                    mine.remove(id);
                    gameFollowTimes.remove(my + ":" + id);
                } else if (!gameFollowTimes.containsKey(my + ":" + id)) {
                    gameFollowTimes.put(my + ":" + id, now());
                }
            }
            return ok();
        }
        case "game/getFollows": {
            List<JSONObject> list = new ArrayList<>();
            for (long id : set(gameFollows, r.l("userId"))) {
                list.add(gameV(games.get(id), me));
            }
            return ok("games", page(list, r, "gameId"), "currentTime", gamesVersion);
        }
        case "game/getCategories":
            return ok("categories", seed.getJSONArray("categories"), "list", seed.getJSONArray("categories"));
        case "game/getGamesByCategoryId": {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : games.values()) {
                if (g.getLongValue("categoryId") == r.l("categoryId")) {
                    list.add(gameV(g, me));
                }
            }
            list = page(list, r, "gameId");
            return ok("games", list, "list", list);
        }
        case "topic/get":
        case "topic/getByName": {
            JSONObject t = path.endsWith("ByName") ? topicByName(r.q("topic")) : topics.get(r.l("topicId"));
            if (t == null) {
                throw new Fail(5100, "话题不存在");
            }
            return ok("topic", topicV(t, me), "userExt", ext(users.get(t.getLongValue("creator")), me));
        }
        case "topic/getFollows": {
            List<JSONObject> list = new ArrayList<>();
            for (long id : set(topicFollows, r.l("userId"))) {
                list.add(topicV(topics.get(id), me));
            }
            return ok("topics", page(list, r, "topicId"));
        }
        case "topic/follow": {
            member(r);
            if (!topics.containsKey(r.l("topicId"))) {
                throw new Fail(5100, "话题不存在");
            }
            if (r.i("follow") == 1 && !set(topicFollows, my).add(r.l("topicId"))) {
                throw new Fail(5121, "话题已被关注");
            } else if (r.i("follow") != 1) {
                set(topicFollows, my).remove(r.l("topicId"));
            }
            return ok();
        }

        // people
        case "user/get":
        case "user/getByNickName": {
            JSONObject u = path.endsWith("NickName") ? byNickName(r.q("nickName")) : users.get(r.l("userId"));
            if (u == null) {
                throw new Fail(4200, "用户不存在");
            }
            return ok("user", info(u, me), "userExt", ext(u, me));
        }
        case "user/getAllCount": {
            long id = user(r.l("userId")).getLongValue("userId");
            Set<Long> commented = new HashSet<>();
            for (JSONObject c : comments.values()) {
                if (c.getLongValue("userId") == id && c.getIntValue("state") == 0) {
                    commented.add(c.getLongValue("objectId"));
                }
            }
            return ok("followsCount", set(follows, id).size(), "fansCount", fans(id), "noteCount", noteCount(id),
                    "commentedNoteCount", commented.size(), "collectionNoteCount", set(collections, id).size(),
                    "followsGameCount", set(gameFollows, id).size());
        }
        case "user/follow": {
            member(r);
            long id = r.l("followUserId");
            JSONObject other = users.get(id);
            if (other == null || other.getBooleanValue("guest") || id == my) {
                throw new Fail(4220, "用户不存在");
            }
            if (r.i("relationship") == 1) {
                if (!set(follows, my).add(id)) {
                    throw new Fail(4221, "已关注");
                }
                dynamic(id, 2, my, 2, my, id, "");
            } else if (!set(follows, my).remove(id)) {
                throw new Fail(4222, "未关注");
            }
            return ok();
        }
        case "user/getFollows":
        case "user/getFuns": {
            long id = user(r.l("userId")).getLongValue("userId");
            List<JSONObject> list = new ArrayList<>();
            if (path.endsWith("Follows")) {
                for (long other : set(follows, id)) {
                    list.add(ext(users.get(other), me));
                }
            } else {
                for (JSONObject u : users.values()) {
                    if (set(follows, u.getLongValue("userId")).contains(id)) {
                        list.add(ext(u, me));
                    }
                }
            }
            return ok("userExts", page(list, r, "userId"));
        }
        case "user/update": {
            member(r);
            String nick = r.q("nickName");
            JSONObject taken = byNickName(nick);
            if (nick.isEmpty() || (taken != null && taken != me)) {
                throw new Fail(4204, "昵称已存在");
            }
            me.put("nickName", nick);
            for (String key : new String[] { "sex", "province", "city", "constellation", "birthday", "mood",
                    "skilledGameId" }) {
                if (r.p.containsKey(key)) {
                    me.put(key, r.q(key));
                }
            }
            return ok();
        }
        case "user/updateHeadPhoto":
            member(r);
            me.put("headPhoto", r.q("headPhotoUrl"));
            me.put("bucket", r.q("bucket"));
            return ok("headPhoto", r.q("headPhotoUrl"), "bucket", r.q("bucket"));
        case "user/updateBanner":
            member(r);
            me.put("banner", r.q("bannerUrl"));
            me.put("bannerBucket", r.q("bucket"));
            return ok("banner", r.q("bannerUrl"), "bucket", r.q("bucket"));
        case "banner/getBanners":
            return ok("banners", seed.getJSONArray("banners"));
        case "credit/getSummaryRecords": {
            member(r);
            Map<String, JSONObject> sums = new LinkedHashMap<>();
            for (int i = credits.size() - 1; i >= 0; i--) {
                JSONObject c = credits.get(i);
                String day = day(c.getLongValue("time"));
                if (c.getLongValue("userId") != my) {
                    continue;
                }
                JSONObject s = sums.get(day + c.getString("code"));
                if (s == null) {
                    s = o("userId", my, "creditRuleCode", c.get("code"), "creditRuleName", c.get("name"), "sumCredit",
                            0, "sumCount", 0, "date", c.get("time"), "strTime", day, "id", (long) sums.size() + 1);
                    sums.put(day + c.getString("code"), s);
                }
                s.put("sumCredit", s.getIntValue("sumCredit") + c.getIntValue("credit"));
                s.put("sumCount", s.getIntValue("sumCount") + 1);
            }
            return ok("summaryRecords", page(new ArrayList<>(sums.values()), r, "id"));
        }
        case "user/getByContacts":
        case "user/getBySnsContacts": {
            Set<String> wanted = new HashSet<>();
            for (String s : (path.endsWith("SnsContacts") ? r.q("snsUserId") : r.q("contacts")).split("[,;]")) {
                String v = path.endsWith("SnsContacts") ? s.trim() : s.replaceAll("\\D", "");
                wanted.add(v.length() > 11 && !path.endsWith("SnsContacts") ? v.substring(v.length() - 11) : v);
            }
            JSONArray list = new JSONArray();
            for (JSONObject u : users.values()) {
                boolean found = !path.endsWith("SnsContacts") && wanted.contains(u.getString("phone"));
                for (JSONObject s : sns) {
                    found |= path.endsWith("SnsContacts") && s.getLongValue("userId") == u.getLongValue("userId")
                            && s.getString("snsType").equals(r.q("snsType")) && wanted.contains(s.getString("snsUserId"));
                }
                if (found && u.getLongValue("userId") != my) {
                    list.add(ext(u, me));
                }
            }
            return ok("list", list);
        }
        case "invite/inviteOtherSns":
            member(r).put("invites", me.getIntValue("invites") + 1);
            return ok();

        // messages
        case "dynamic/getDynamicsUnReadCount": {
            JSONObject data = new JSONObject();
            for (String op : r.q("opType").split(",")) {
                int count = 0;
                if (op.equals("pm")) {
                    for (JSONObject pm : pms) {
                        count += pm.getLongValue("recvUserId") == my && !pm.getBooleanValue("hide" + my)
                                && pm.getIntValue("readed") == 0 ? 1 : 0;
                    }
                    data.put("pm", count);
                } else {
                    for (JSONObject d : dynamics) {
                        count += d.getLongValue("userId") == my && String.valueOf(d.get("operationType")).equals(op)
                                && d.getIntValue("readed") == 0 ? 1 : 0;
                    }
                    data.put("opType" + op, count);
                }
            }
            return ok("data", data);
        }
        case "dynamic/getDynamics":
        case "dynamic/getNotices": {
            member(r);
            boolean notices = path.endsWith("Notices");
            int op = notices ? 1 : r.i("opType");
            boolean mine = !notices && r.i("type") == 1;
            List<JSONObject> list = new ArrayList<>();
            for (int i = dynamics.size() - 1; i >= 0; i--) {
                JSONObject d = dynamics.get(i);
                if (d.getIntValue("operationType") == op && d.getLongValue(mine ? "operationUserId" : "userId") == my) {
                    list.add(d);
                }
            }
            list = page(list, r, "dynamicId");
            JSONArray exts = new JSONArray();
            JSONArray items = new JSONArray();
            Set<Long> seen = new HashSet<>();
            for (JSONObject d : list) {
                for (String key : new String[] { "operationUserId", "objectUserId" }) {
                    if (users.containsKey(d.getLongValue(key)) && seen.add(d.getLongValue(key))) {
                        exts.add(ext(users.get(d.getLongValue(key)), me));
                    }
                }
                if (notices) {
                    for (Object o : seed.getJSONArray("notices")) {
                        JSONObject notice = (JSONObject) o;
                        if (notice.getLongValue("noticeId") == d.getLongValue("objectId")) {
                            items.add(o("noticeId", notice.get("noticeId"), "content", notice.get("content"), "userId",
                                    d.get("operationUserId"), "time", d.get("time"), "readed", d.get("readed")));
                        }
                    }
                }
            }
            return notices ? ok("notices", items, "userExts", exts, "dynamics", list) : ok("dynamics", list, "userExts", exts);
        }
        case "dynamic/read":
        case "dynamic/readClean":
        case "dynamic/delete":
        case "dynamic/clean": {
            member(r);
            for (int i = dynamics.size() - 1; i >= 0; i--) {
                JSONObject d = dynamics.get(i);
                boolean one = d.getLongValue("dynamicId") == r.l("dynamicId");
                if (d.getLongValue("userId") != my && !(one && d.getLongValue("operationUserId") == my)) {
                    continue;
                }
                if (path.endsWith("readClean") || (path.endsWith("read") && one)) {
                    d.put("readed", 1);
                } else if ((path.endsWith("delete") && one)
                        || (path.endsWith("clean") && d.getIntValue("operationType") == r.i("opType"))) {
                    dynamics.remove(i);
                }
            }
            for (JSONObject pm : pms) {
                if (path.endsWith("readClean") && pm.getLongValue("recvUserId") == my) {
                    pm.put("readed", 1); // all messages read, private ones too
                }
            }
            return ok();
        }
        case "pm/send": {
            member(r);
            JSONObject to = users.get(r.l("recvUserId"));
            if (to == null || to.getBooleanValue("guest") || to == me) {
                throw new Fail(4502, "无效的接收者");
            } else if (r.q("content").isEmpty()) {
                throw new Fail(4004, "content");
            } else if (set(blocks, r.l("recvUserId")).contains(my)
                    || (pref(to, "pm") == 0 && !set(follows, r.l("recvUserId")).contains(my))) {
                throw new Fail(5002, "对方不接收你的私信");
            }
            JSONObject pm = o("privateMessageId", id(), "sendUserId", my, "recvUserId", to.get("userId"), "content",
                    r.q("content"), "time", now(), "readed", 0);
            pm.put("pmId", pm.get("privateMessageId"));
            pms.add(pm);
            push(to, dec(me.getString("nickName")) + ": " + dec(r.q("content")), "prirenix://chat/chatDetail?sendUserId=" + my
                    + "&pmId=" + pm.get("pmId"));
            return ok("pmId", pm.get("pmId"));
        }
        case "pm/findMoreLastExchangesByUserId": {
            member(r);
            Map<Long, JSONObject> last = new LinkedHashMap<>();
            for (int i = pms.size() - 1; i >= 0; i--) {
                JSONObject pm = pms.get(i);
                long other = other(pm, my);
                if (other != 0 && !last.containsKey(other)) {
                    JSONObject v = pmV(pm);
                    int unread = 0;
                    for (JSONObject p : pms) {
                        unread += other(p, my) == other && p.getLongValue("recvUserId") == my && p.getIntValue("readed") == 0 ? 1 : 0;
                    }
                    v.put("unReadCount", unread);
                    last.put(other, v);
                }
            }
            List<JSONObject> list = page(new ArrayList<>(last.values()), r, "privateMessageId");
            JSONArray exts = new JSONArray();
            for (JSONObject pm : list) {
                exts.add(ext(users.get(other(pm, my)), me));
            }
            return ok("pms", list, "userExts", exts);
        }
        case "pm/getExchangesByUserId": {
            member(r);
            JSONObject other = user(r.l("otherUserId"));
            List<JSONObject> list = new ArrayList<>();
            for (int i = pms.size() - 1; i >= 0; i--) {
                if (other(pms.get(i), my) == r.l("otherUserId")) {
                    list.add(pms.get(i));
                }
            }
            list = page(list, r, "privateMessageId");
            JSONArray out = new JSONArray();
            for (JSONObject pm : list) {
                out.add(pmV(pm));
                if (pm.getLongValue("recvUserId") == my) {
                    pm.put("readed", 1);
                }
            }
            JSONArray exts = new JSONArray();
            exts.add(ext(me, me));
            exts.add(ext(other, me));
            return ok("pms", out, "userExts", exts);
        }
        case "pm/readByPmId": {
            member(r);
            for (JSONObject pm : pms) {
                if (pm.getLongValue("pmId") == r.l("pmId") && other(pm, my) != 0) {
                    if (pm.getLongValue("recvUserId") == my) {
                        pm.put("readed", 1);
                    }
                    return ok("pm", pmV(pm), "userExt", ext(users.get(pm.getLongValue("sendUserId")), me));
                }
            }
            throw new Fail(4500, "私信不存在");
        }
        case "pm/deleteExchangesByUserId":
        case "pm/clean":
            member(r);
            for (JSONObject pm : pms) {
                if (other(pm, my) != 0 && (path.endsWith("clean") || other(pm, my) == r.l("otherUserId"))) {
                    pm.put("hide" + my, true);
                }
            }
            return ok();
        default:
            throw new Fail(4004, "no such api: " + path);
        }
    }

    private JSONObject login(JSONObject u, boolean created) {
        long id = u.getLongValue("userId");
        List<Long> collected = new ArrayList<>(set(collections, id));
        return ok("userId", id, "token", u.get("token"), "userExt", ext(u, u), "newSignup", created, "topicFollows",
                new ArrayList<>(set(topicFollows, id)), "userFollows", new ArrayList<>(set(follows, id)), "gameFollows",
                new ArrayList<>(set(gameFollows, id)), "noteCollections", collected);
    }

    private JSONObject newUser(String nickName, boolean guest) {
        JSONObject u = o("userId", id(), "nickName", nickName, "guest", guest, "token", token(), "time", now(),
                "bucket", "", "headPhoto", "", "mood", "", "credit", 0, "pm", 1, "at", 1);
        users.put(u.getLongValue("userId"), u);
        for (Object o : guest ? new JSONArray() : seed.getJSONArray("notices")) {
            dynamic(u.getLongValue("userId"), 1, seed.getLongValue("systemUserId"), 1,
                    ((JSONObject) o).getLongValue("noticeId"), u.getLongValue("userId"), ((JSONObject) o).getString("content"));
        }
        return u;
    }

    private JSONObject member(Req r) throws Fail {
        if (r.user == null || r.user.getBooleanValue("guest")) {
            throw new Fail(4009, "请先注册");
        }
        return r.user;
    }

    private void useCode(String phone, String code) throws Fail {
        JSONObject sms = smsCodes.get(phone);
        if (sms == null) {
            throw new Fail(7000, "请重新发送验证码");
        } else if (now() - sms.getLongValue("time") > 10 * 60 * 1000) {
            throw new Fail(7002, "验证码已过期");
        } else if (!sms.getString("code").equals(code)) {
            throw new Fail(7001, "验证码错误");
        }
        smsCodes.remove(phone);
    }

    private void credit(JSONObject u, String code) {
        JSONArray rule = seed.getJSONObject("creditRules").getJSONArray(code);
        u.put("credit", u.getIntValue("credit") + rule.getIntValue(1));
        credits.add(o("userId", u.get("userId"), "code", code, "name", rule.get(0), "credit", rule.get(1), "time", now()));
    }

    /** A dynamic for user "to" about what user "from" did; none to oneself or from someone "to" blocked. */
    private void dynamic(long to, int op, long from, int objectType, long objectId, long objectUserId, String content) {
        if (to == from || !users.containsKey(to) || set(blocks, to).contains(from)) {
            return;
        }
        dynamics.add(o("dynamicId", id(), "userId", to, "operationType", op, "operationUserId", from, "objectType",
                objectType, "objectId", objectId, "objectUserId", objectUserId, "content", content, "time", time(now()),
                "readed", 0, "state", 0));
        String[] done = { "", "", "关注了你", "@了你", "评论了你的帖子", "赞了你的帖子", "踩了你的帖子", "", "参与了你的话题" };
        push(users.get(to), op == 1 ? dec(content) : dec(users.get(from).getString("nickName")) + done[op],
                "prirenix://dynamic/dynamicDetail?type=" + op);
    }

    /** A push to the device the user last signed in on: the alert and the page its tap opens. */
    private void push(JSONObject to, String alert, String page) {
        String device = to.getString("deviceId");
        if (device != null && !device.isEmpty()) {
            pushes.add(o("deviceId", device, "messageId", "m" + (pushes.size() + 1), "title", "", "content",
                    JSON.toJSONString(o("aps", o("alert", alert), "page", page))));
        }
    }

    /** "@nickName" in a note or comment: an @ dynamic to each named user who allows them. */
    private void mentions(String content, long from, long noteId) {
        Matcher m = Pattern.compile("@([\\u4e00-\\u9fa5A-Za-z0-9_-]+)").matcher(dec(content));
        Set<Long> done = new HashSet<>();
        while (m.find()) {
            JSONObject u = byNickName(m.group(1));
            if (u != null && pref(u, "at") == 1 && done.add(u.getLongValue("userId"))) {
                dynamic(u.getLongValue("userId"), 3, from, 3, noteId, u.getLongValue("userId"), content);
            }
        }
    }

    // ---------- reply shapes ----------

    private JSONObject ext(JSONObject u, JSONObject viewer) {
        long id = u.getLongValue("userId");
        return o("userId", id, "nickName", u.get("nickName"), "bucket", u.get("bucket"), "headPhoto", u.get("headPhoto"),
                "mood", u.get("mood"), "vip", u.getIntValue("vip"), "money", u.getIntValue("money"), "credit",
                u.getIntValue("credit"), "funsCount", fans(id), "followCount", set(follows, id).size(), "noteCount",
                noteCount(id), "collectionCount", set(collections, id).size(), "followsGameCount",
                set(gameFollows, id).size(), "isFollow", viewer != null
                        && set(follows, viewer.getLongValue("userId")).contains(id) ? 1 : 0);
    }

    private JSONObject info(JSONObject u, JSONObject viewer) {
        boolean self = viewer == u;
        return o("userId", u.get("userId"), "nickName", u.get("nickName"), "headPhoto", u.get("headPhoto"), "mood",
                u.get("mood"), "sex", u.getIntValue("sex"), "birthday", u.get("birthday"), "province", u.get("province"),
                "city", u.get("city"), "constellation", u.getIntValue("constellation"), "skilledGameId",
                u.getLongValue("skilledGameId"), "introduction", u.get("introduction"), "bucket", u.get("bannerBucket"),
                "banner", u.get("banner"), "phone", self ? u.get("phone") : null, "isFollow", viewer != null
                        && set(follows, viewer.getLongValue("userId")).contains(u.getLongValue("userId")) ? 1 : 0);
    }

    private JSONObject noteV(JSONObject n) {
        long id = n.getLongValue("noteId");
        JSONArray attaches = n.getJSONArray("attaches");
        JSONObject first = attaches.getJSONObject(0);
        int likes = 0;
        int hates = 0;
        for (int mood : moods(n).values()) {
            likes += mood;
            hates += 1 - mood;
        }
        int collected = 0;
        for (Set<Long> c : collections.values()) {
            collected += c.contains(id) ? 1 : 0;
        }
        int commentCount = 0;
        for (JSONObject c : comments.values()) {
            commentCount += c.getLongValue("objectId") == id && c.getIntValue("state") == 0 ? 1 : 0;
        }
        JSONObject game = games.get(n.getLongValue("gameId"));
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < attaches.size(); i++) {
            tags.append(i > 0 ? "," : "").append(attaches.getJSONObject(i).getIntValue("tag"));
        }
        return o("noteId", id, "userId", n.get("userId"), "gameId", n.get("gameId"), "gameName",
                game == null ? null : game.get("name"), "content", n.get("content"), "time", n.get("time"), "visible",
                n.get("visible"), "state", 0, "likeCount", likes, "hateCount", hates, "commentCount", commentCount,
                "collectionCount", collected, "attachNumber", attaches.size(), "bucket", first.get("bucket"),
                "attachmentUrl", first.get("attachmentUrl"), "attachmentWidth", first.getIntValue("attachmentWidth"),
                "attachmentHeight", first.getIntValue("attachmentHeight"), "tag", first.getIntValue("tag"), "videoUrl",
                first.get("videoUrl"), "hasTag", tags.toString());
    }

    private JSONObject geo(JSONObject n) {
        return o("noteId", n.get("noteId"), "poiId", 0, "poiName", "", "poiType", 0, "longitude", 0, "latitude", 0);
    }

    private JSONObject notesReply(List<JSONObject> list, JSONObject viewer) {
        JSONArray notes = new JSONArray();
        JSONArray geos = new JSONArray();
        JSONArray exts = new JSONArray();
        JSONArray attaches = new JSONArray();
        Set<Long> seen = new HashSet<>();
        for (JSONObject n : list) {
            notes.add(noteV(n));
            geos.add(geo(n));
            attaches.addAll(n.getJSONArray("attaches"));
            if (seen.add(n.getLongValue("userId"))) {
                exts.add(ext(users.get(n.getLongValue("userId")), viewer));
            }
        }
        return ok("data", o("notes", notes, "noteGeos", geos, "userExts", exts, "noteAttaches", attaches));
    }

    private JSONObject commentV(JSONObject c) {
        JSONObject v = copy(c);
        v.put("likeCount", set(commentLikes, c.getLongValue("commentId")).size());
        return v;
    }

    private JSONObject pmV(JSONObject pm) {
        return o("privateMessageId", pm.get("privateMessageId"), "pmId", pm.get("pmId"), "sendUserId",
                pm.get("sendUserId"), "recvUserId", pm.get("recvUserId"), "content", pm.get("content"), "time",
                pm.get("time"), "longTime", pm.get("time"), "readed", pm.get("readed"));
    }

    private JSONObject gameV(JSONObject g, JSONObject viewer) {
        long id = g.getLongValue("gameId");
        int notes = 0;
        for (JSONObject n : this.notes.values()) {
            notes += n.getLongValue("gameId") == id && n.getIntValue("state") == 0 ? 1 : 0;
        }
        return o("gameId", id, "id", id, "name", g.get("name"), "icoBucket", g.get("icoBucket"), "icoUrl",
                g.get("icoUrl"), "introduction", g.get("introduction"), "score", g.get("score"), "categoryId",
                g.get("categoryId"), "glGameId", id, "state", 0, "followCount", gameFollowers(id), "noteCount", notes,
                "follow", viewer != null && set(gameFollows, viewer.getLongValue("userId")).contains(id) ? 1 : 0);
    }

    private JSONObject topicV(JSONObject t, JSONObject viewer) {
        long id = t.getLongValue("topicId");
        int notes = 0;
        long latest = 0;
        Set<Long> posters = new HashSet<>();
        for (JSONObject n : this.notes.values()) {
            if (n.getIntValue("state") == 0 && ids(n.getJSONArray("topicIds")).contains(id)) {
                notes++;
                posters.add(n.getLongValue("userId"));
                latest = Math.max(latest, n.getLongValue("noteId"));
            }
        }
        int fans = 0;
        for (Set<Long> f : topicFollows.values()) {
            fans += f.contains(id) ? 1 : 0;
        }
        JSONObject creator = users.get(t.getLongValue("creator"));
        return o("topicId", id, "id", id, "topic", t.get("topic"), "type", 0, "introduction", t.get("introduction"),
                "bucket", t.get("bucket"), "attachmentUrl", t.get("attachmentUrl"), "imageUrl", t.get("attachmentUrl"),
                "noteId", latest, "noteCount", notes, "userCount", posters.size(), "funsCount", fans, "creator",
                t.get("creator"), "creatorNickName", creator == null ? null : creator.get("nickName"), "gameId",
                t.get("gameId"), "isFollow", viewer != null
                        && set(topicFollows, viewer.getLongValue("userId")).contains(id) ? 1 : 0);
    }

    /** The items of a recommend block: seeded for banners, events, pop-ups and guides, ranked otherwise. */
    private List<JSONObject> recommend(int type, JSONObject viewer) {
        List<JSONObject> list = new ArrayList<>();
        if (type == 3) {
            for (Object id : seed.getJSONArray("starUserIds")) {
                JSONObject e = ext(users.get(((Number) id).longValue()), viewer);
                e.put("recommendId", e.get("userId"));
                list.add(e);
            }
            sortDesc(list, "funsCount");
        } else if (type == 4) {
            for (JSONObject t : topics.values()) {
                JSONObject v = topicV(t, viewer);
                v.put("recommendId", v.get("topicId"));
                v.put("hotVal", v.getIntValue("funsCount") * 2 + v.getIntValue("noteCount"));
                list.add(v);
            }
            sortDesc(list, "hotVal");
            // The discovery page groups them by recommendFlag: the hottest is today's (4), the
            // newest topic is new (1), the others are recommended (3).
            long newest = 0;
            for (JSONObject v : list) {
                newest = Math.max(newest, v.getLongValue("topicId"));
            }
            for (int i = 0; i < list.size(); i++) {
                JSONObject v = list.get(i);
                int flag = i == 0 ? 4 : v.getLongValue("topicId") == newest ? 1 : 3;
                v.put("recommendFlag", flag);
                v.put("recommendContent", flag == 4 ? "今日话题" : flag == 1 ? "最新话题" : "推荐话题");
            }
        } else if (type == 5 || type == 7) {
            for (JSONObject g : games.values()) {
                JSONObject v = gameV(g, viewer);
                v.put("recommendId", v.get("gameId"));
                list.add(v);
            }
            sortDesc(list, type == 5 ? "followCount" : "noteCount");
        } else if (seed.getJSONObject("recommend").containsKey(String.valueOf(type))) {
            for (Object o : seed.getJSONObject("recommend").getJSONArray(String.valueOf(type))) {
                JSONObject item = copy((JSONObject) o);
                item.put("id", item.getLongValue("id") == 0 ? item.get("recommendId") : item.get("id"));
                item.put("name", item.containsKey("name") ? item.get("name") : item.get("title"));
                item.put("url", cdn(item.getString("bucket"), item.getString("imageUrl")));
                list.add(item);
            }
        }
        for (JSONObject item : list) {
            item.put("type", type);
        }
        return list;
    }

    /** Ranked notes (1), users (2) or games (3) over the last week (1), month (2) or all time (3). */
    private List<JSONObject> rank(int type, int flag, int limit, JSONObject viewer) {
        long since = flag == 1 ? now() - 7 * DAY : flag == 2 ? now() - 30 * DAY : 0;
        List<JSONObject> recent = new ArrayList<>();
        for (JSONObject n : visibleNotes(null)) {
            if (n.getLongValue("time") >= since) {
                recent.add(n);
            }
        }
        List<JSONObject> list = new ArrayList<>();
        if (type == 1) {
            for (JSONObject n : scored(recent)) {
                JSONObject u = users.get(n.getLongValue("userId"));
                JSONObject v = noteV(n);
                v.put("hotVal", n.get("hotVal"));
                v.put("nickName", u.get("nickName"));
                v.put("headPhoto", u.get("headPhoto"));
                v.put("userBucket", u.get("bucket"));
                list.add(v);
            }
            sortDesc(list, "hotVal");
        } else if (type == 2) {
            for (JSONObject u : users.values()) {
                if (!u.getBooleanValue("guest")) {
                    JSONObject v = ext(u, viewer);
                    int count = 0;
                    for (JSONObject n : recent) {
                        count += n.getLongValue("userId") == u.getLongValue("userId") ? 1 : 0;
                    }
                    // users rank by the notes they posted in the period
                    v.put("count", count);
                    v.put("noteCount", count);
                    list.add(v);
                }
            }
            sortDesc(sortDesc(list, "credit"), "count");
        } else {
            for (JSONObject g : games.values()) {
                JSONObject v = gameV(g, viewer);
                // games rank by the followers they gained in the period
                int count = 0;
                for (Map.Entry<String, Long> f : gameFollowTimes.entrySet()) {
                    count += f.getKey().endsWith(":" + g.getLongValue("gameId")) && f.getValue() >= since ? 1 : 0;
                }
                v.put("count", count);
                v.put("followCount", count);
                list.add(v);
            }
            sortDesc(sortDesc(list, "noteCount"), "count");
        }
        return limit > 0 && limit < list.size() ? new ArrayList<>(list.subList(0, limit)) : list;
    }

    // ---------- state helpers ----------

    private List<JSONObject> visibleNotes(JSONObject viewer) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : notes.values()) {
            if (canSee(viewer, n)) {
                list.add(n);
            }
        }
        return list;
    }

    /** Deleted notes are gone; visible 1 (mutual followers) shows to the author and mutual followers only. */
    private boolean canSee(JSONObject viewer, JSONObject n) {
        long author = n.getLongValue("userId");
        long my = viewer == null ? 0 : viewer.getLongValue("userId");
        if (n.getIntValue("state") != 0 || set(blocks, my).contains(author)) {
            return false;
        }
        return n.getIntValue("visible") != 1 || my == author
                || (set(follows, my).contains(author) && set(follows, author).contains(my));
    }

    /** The notes with "hotVal": likes, comments and collections count, dislikes count against. */
    private List<JSONObject> scored(List<JSONObject> list) {
        for (JSONObject n : list) {
            JSONObject v = noteV(n);
            n.put("hotVal", v.getIntValue("likeCount") * 3 + v.getIntValue("commentCount") * 2
                    + v.getIntValue("collectionCount") * 2 - v.getIntValue("hateCount"));
        }
        return list;
    }

    private Map<Long, Integer> moods(JSONObject n) {
        Map<Long, Integer> m = moods.get(n.getLongValue("noteId"));
        if (m == null) {
            m = new HashMap<>();
            moods.put(n.getLongValue("noteId"), m);
        }
        return m;
    }

    private static Set<Long> set(Map<Long, Set<Long>> map, long key) {
        Set<Long> s = map.get(key);
        if (s == null) {
            s = new LinkedHashSet<>();
            map.put(key, s);
        }
        return s;
    }

    private static Set<Long> ids(JSONArray array) {
        Set<Long> ids = new HashSet<>();
        for (Object o : array) {
            ids.add(((Number) o).longValue());
        }
        return ids;
    }

    private int fans(long id) {
        int count = 0;
        for (Set<Long> f : follows.values()) {
            count += f.contains(id) ? 1 : 0;
        }
        return count;
    }

    private int gameFollowers(long id) {
        int count = 0;
        for (Set<Long> f : gameFollows.values()) {
            count += f.contains(id) ? 1 : 0;
        }
        return count;
    }

    private int noteCount(long userId) {
        int count = 0;
        for (JSONObject n : notes.values()) {
            count += n.getLongValue("userId") == userId && n.getIntValue("state") == 0 ? 1 : 0;
        }
        return count;
    }

    private static int pref(JSONObject u, String key) {
        return u.containsKey(key) ? u.getIntValue(key) : 1;
    }

    private static long other(JSONObject pm, long my) {
        if (pm.getBooleanValue("hide" + my)) {
            return 0;
        }
        return pm.getLongValue("sendUserId") == my ? pm.getLongValue("recvUserId")
                : pm.getLongValue("recvUserId") == my ? pm.getLongValue("sendUserId") : 0;
    }

    private JSONObject user(long id) throws Fail {
        JSONObject u = users.get(id);
        if (u == null) {
            throw new Fail(4200, "用户不存在");
        }
        return u;
    }

    private JSONObject note(long id) throws Fail {
        JSONObject n = notes.get(id);
        if (n == null) {
            throw new Fail(4300, "帖子不存在");
        } else if (n.getIntValue("state") != 0) {
            throw new Fail(4301, "帖子已经删除");
        }
        return n;
    }

    private JSONObject game(long id) throws Fail {
        JSONObject g = games.get(id);
        if (g == null) {
            throw new Fail(4600, "游戏不存在");
        }
        return g;
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (phone.equals(u.getString("phone"))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject byNickName(String name) {
        for (JSONObject u : users.values()) {
            if (!u.getBooleanValue("guest") && dec(name).equals(dec(u.getString("nickName")))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject topicByName(String name) {
        for (JSONObject t : topics.values()) {
            if (dec(name).equals(t.getString("topic"))) {
                return t;
            }
        }
        return null;
    }

    private JSONObject snsBind(String type, String id) {
        for (JSONObject s : sns) {
            if (s.getString("snsType").equals(type) && s.getString("snsUserId").equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** A page: after the item whose idKey is pageNextId (items with a smaller id if it is gone), else pageNo (from 1). */
    private static List<JSONObject> page(List<JSONObject> all, Req r, String idKey) {
        long size = r.l("pageSize") > 0 ? r.l("pageSize") : r.l("count") > 0 ? r.l("count") : 20;
        int from = 0;
        long next = r.p.containsKey("pageNextId") ? r.l("pageNextId") : r.l("max_id");
        if (next > 0) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getLongValue(idKey) == next) {
                    from = i + 1;
                    break;
                } else if (all.get(i).getLongValue(idKey) < next && from == all.size()) {
                    from = i;
                }
            }
        } else if (!r.p.containsKey("pageNextId")) {
            from = (int) Math.min(all.size(), (Math.max(1, r.l(r.p.containsKey("page") ? "page" : "pageNo")) - 1) * size);
        }
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + size)));
    }

    private static List<JSONObject> sortDesc(List<JSONObject> list, final String key) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(b.getDoubleValue(key), a.getDoubleValue(key));
            }
        });
        return list;
    }

    private static boolean matches(String text, String word) {
        return text != null && !word.isEmpty() && text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    /** Versions compared number by number: "3.26.1" is newer than "3.25.9". */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].matches("\\d{1,18}") ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && y[i].matches("\\d{1,18}") ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private long id() {
        return ++lastId;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String cdn(String bucket, String key) {
        return "http://" + bucket.substring(bucket.lastIndexOf('-') + 1) + ".cdn.example/" + key;
    }

    /** The app keeps nicknames and contents URL-encoded; undecodable text is taken as it is. */
    private static String dec(String s) {
        try {
            return s == null ? "" : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static JSONObject o(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static JSONObject copy(JSONObject o) {
        return new JSONObject(new LinkedHashMap<String, Object>(o));
    }

    private static JSONObject ok(Object... keyValues) {
        JSONObject o = o("success", "1", "code", "200", "message", "ok");
        o.putAll(o(keyValues));
        return o;
    }

    // ---------- report host ----------

    private JSONObject report(Req r) {
        try {
            verify(r);
        } catch (Fail f) {
            return o("success", "0", "code", String.valueOf(f.code), "message", f.getMessage());
        }
        if (!r.path.equals("point/report") && !r.path.equals("crash/upload")) {
            return null;
        }
        JSONObject event = new JSONObject(true);
        event.putAll(r.p);
        event.put("path", r.path);
        event.put("params", r.p.containsKey("params") ? JSON.parse(r.q("params")) : null);
        events.add(event);
        return ok();
    }

    // ---------- strategy-guide host ----------

    private JSONObject guide(Req r) {
        // sign = MD5 of the query values in order (each decoded once more), "android" and the
        // package id, with key characters 2..21 put in at offset 2.
        StringBuilder text = new StringBuilder();
        Set<String> names = new HashSet<>();
        for (String[] pair : r.query) {
            if (!pair[0].equals("platform") && !pair[0].equals("partner_id") && !pair[0].equals("sign")
                    && names.add(pair[0])) {
                text.append(dec(pair[1]));
            }
        }
        text.append("android").append(GL_PACKAGE).insert(2, GL_KEY.substring(2, 22));
        if (!md5(text.toString().getBytes(StandardCharsets.UTF_8)).equals(r.q("sign"))) {
            return o("result", 401, "success", "0", "code", "401", "message", "sign error");
        }
        List<JSONObject> articles = new ArrayList<>();
        for (Object o : seed.getJSONArray("guides")) {
            JSONObject a = (JSONObject) o;
            JSONObject c = guideClass(a.getString("classId"));
            JSONObject g = c == null ? null : games.get(c.getLongValue("gameId"));
            articles.add(o("absId", a.get("absId"), "abstitle", a.get("abstitle"), "absImage",
                    cdn("prirenix-pic", a.getString("thumbnail")), "thumbnail",
                    Collections.singletonList(cdn("prirenix-pic", a.getString("thumbnail"))),
                    "updateTime", a.get("updateTime"), "classId", a.get("classId"), "gameId",
                    g == null ? 0 : g.get("gameId"), "gameTitle", g == null ? "" : g.get("name"), "type", 5, "webUrl", ""));
        }
        Collections.sort(articles, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byTime = b.getString("updateTime").compareTo(a.getString("updateTime"));
                return byTime != 0 ? byTime : Long.compare(b.getLongValue("absId"), a.getLongValue("absId"));
            }
        });
        JSONObject data;
        if (r.path.equals("apiadd/gl/juhe_page")) {
            JSONArray classes = new JSONArray();
            List<JSONObject> latest = new ArrayList<>();
            for (JSONObject a : articles) {
                if (a.getLongValue("gameId") == r.l("gameId") && latest.size() < 5) {
                    latest.add(a);
                }
            }
            for (Object o : seed.getJSONArray("guideClasses")) {
                JSONObject c = (JSONObject) o;
                if (c.getLongValue("gameId") == r.l("gameId")) {
                    int count = 0;
                    for (JSONObject a : articles) {
                        count += inClass(a, c.getString("absId")) ? 1 : 0;
                    }
                    JSONObject v = copy(c);
                    v.put("absImage", cdn("prirenix-pic", c.getString("absImage")));
                    v.put("raiderCount", count);
                    v.put("glGameId", c.get("gameId"));
                    classes.add(v);
                }
            }
            data = o("recommendList", latest, "raidersClassList", classes);
        } else if (r.path.equals("apiadd/gl/list_info")) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : articles) {
                if (inClass(a, r.q("ClassId"))) {
                    list.add(a);
                }
            }
            return o("result", 200, "success", "1", "code", "200", "message", "ok", "data", page(list, r, "absId"));
        } else if (r.path.equals("apiadd/gl/detail_info")) {
            JSONObject found = null;
            for (Object o : seed.getJSONArray("guides")) {
                found = ((JSONObject) o).getString("absId").equals(r.q("newsid")) ? (JSONObject) o : found;
            }
            if (found == null) {
                return o("result", 404, "success", "0", "code", "4004", "message", "no such guide");
            }
            // The site sends each picture and video as a <!--IMG_n--> / <!--VIDEO_n--> mark in the
            // content and its details in attribute.
            JSONArray images = new JSONArray();
            JSONArray videos = new JSONArray();
            StringBuffer content = new StringBuffer();
            Matcher m = Pattern.compile("<img[^>]*src=\"([^\"]+)\"[^>]*>|<video[^>]*src=\"([^\"]+)\"[^>]*poster=\"([^\"]+)\"[^>]*>(</video>)?")
                    .matcher(found.getString("content"));
            while (m.find()) {
                if (m.group(1) != null) {
                    m.appendReplacement(content, "<!--IMG_" + images.size() + "-->");
                    images.add(o("url", m.group(1), "img_url", m.group(1), "desc", "", "width", 96));
                } else {
                    m.appendReplacement(content, "<!--VIDEO_" + videos.size() + "-->");
                    videos.add(o("video_url", m.group(2), "img_url", m.group(3), "desc", ""));
                }
            }
            m.appendTail(content);
            JSONArray related = new JSONArray();
            for (Object o : seed.getJSONArray("guides")) {
                JSONObject a = (JSONObject) o;
                if (a != found && guideClass(a.getString("classId")) == guideClass(found.getString("classId"))) {
                    related.add(o("absId", a.get("absId"), "abstitle", a.get("abstitle")));
                }
            }
            data = o("abstitle", found.get("abstitle"), "content", content.toString(), "source", found.get("source"),
                    "updateTime", found.get("updateTime"), "relateNews", related, "attribute", o("images", images,
                            "videos", videos, "errorVideos", new JSONArray(), "youkuVideos", new JSONArray(),
                            "imgGroup", new JSONArray()));
        } else if (r.path.equals("apiadd/search")) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : articles) {
                String related = r.q("relatedGame");
                boolean game = related.isEmpty() || related.equals("null") || related.equals("0")
                        || related.equals(a.getString("gameId")) || related.equals(a.getString("gameTitle"));
                if (game && (matches(a.getString("abstitle"), r.q("keyword")) || matches(a.getString("gameTitle"), r.q("keyword")))) {
                    list.add(a);
                }
            }
            data = o("raiders", o("count", list.size(), "resultList", page(list, r, "absId")));
        } else {
            return null;
        }
        return o("result", 200, "success", "1", "code", "200", "message", "ok", "data", data);
    }

    private JSONObject guideClass(String id) {
        for (Object o : seed.getJSONArray("guideClasses")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("absId").equals(id)) {
                return c;
            }
            for (Object item : c.getJSONArray("item")) {
                if (((JSONObject) item).getString("absId").equals(id)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The article is in that class or in one of its sub-classes. */
    private boolean inClass(JSONObject article, String classId) {
        JSONObject top = guideClass(article.getString("classId"));
        return classId.equals(article.getString("classId")) || (top != null && classId.equals(top.getString("absId")));
    }

    // ---------- object hosts: OSS buckets, CDN, video upload ----------

    private Object object(Req r) throws Exception {
        boolean oss = r.host.endsWith(".oss-cn-beijing.aliyuncs.com");
        boolean cdn = r.host.endsWith(".cdn.example");
        if (!oss && !cdn && !r.host.equals("upload.video.example")) {
            return null;
        }
        String path = r.objectPath;
        String spec = null;
        if (cdn && r.host.startsWith("image.") && path.contains("@")) {
            spec = path.substring(path.indexOf('@') + 1);
            path = path.substring(0, path.indexOf('@'));
        }
        String bucket = r.host.substring(0, r.host.indexOf('.'));
        String key = oss ? bucket.substring(bucket.lastIndexOf('-') + 1) + "/" + path
                : cdn ? r.host.replaceFirst("^image\\.", "").replace(".cdn.example", "") + "/" + path : r.host + "/" + path;
        String query = r.rawQuery == null ? "" : r.rawQuery;
        if (r.method.equals("GET")) {
            byte[] data = objects.get(key);
            if (data == null) {
                // A missing object falls through to the generic 404 with a plain-text body, where
                // OSS answers a missing key with a 404 carrying an XML Error document whose Code
                // is NoSuchKey.
                return null;
            }
            r.type = objectTypes.get(key);
            if (spec != null) {
                return resize(data, spec, r);
            }
            // Only the first number of a "bytes=N-" Range header is read. A closed range such as
            // bytes=0-99 is answered from byte 0 to the end of the object, and the 206 reply
            // carries no Content-Range header. OSS, like any HTTP range reply, returns just the
            // requested span together with Content-Range.
            Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(r.headers.getFirst("Range")));
            if (range.find() && Long.parseLong(range.group(1)) < data.length) {
                int from = Integer.parseInt(range.group(1));
                r.status = 206;
                return Arrays.copyOfRange(data, from, data.length);
            }
            return data;
        }
        // Writes are checked only for the STS key, its expiry, its security token and the
        // signature. The Date header is signed but never compared with the clock, whereas OSS
        // refuses a request whose Date is more than 15 minutes off with RequestTimeTooSkewed.
        if (cdn || (oss && !ossAuthorized(r, bucket, path)) || (!oss && r.headers.getFirst("Authorization") == null)) {
            r.status = 403;
            // Failures here send a bare code word as a plain body, where OSS sends an XML Error
            // document holding Code, Message and RequestId.
            return "AccessDenied".getBytes(StandardCharsets.UTF_8);
        }
        String md5 = r.headers.getFirst("Content-MD5");
        if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(r.body)))) {
            r.status = 400;
            return "BadDigest".getBytes(StandardCharsets.UTF_8);
        }
        r.type = "application/xml";
        if (r.method.equals("POST") && query.equals("uploads")) {
            String id = token();
            // The upload id is stored with no bucket or key, so a completion sent for any key
            // accepts it and stores the parts under that key. OSS ties an upload id to the bucket
            // and object it was started for.
            uploads.put(id, new TreeMap<Integer, byte[]>());
            objectTypes.put(id, r.headers.getFirst("Content-Type"));
            return ("<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + path + "</Key><UploadId>" + id
                    + "</UploadId></InitiateMultipartUploadResult>").getBytes(StandardCharsets.UTF_8);
        }
        Matcher part = Pattern.compile("partNumber=(\\d+)&uploadId=(\\w+)").matcher(query);
        Matcher complete = Pattern.compile("^uploadId=(\\w+)$").matcher(query);
        if (r.method.equals("PUT") && part.find() && uploads.containsKey(part.group(2))) {
            uploads.get(part.group(2)).put(Integer.parseInt(part.group(1)), r.body);
            // The ETag is lowercase hex of the part's MD5, where OSS gives uppercase hex.
            r.etag = "\"" + md5(r.body) + "\"";
            return new byte[0];
        } else if (r.method.equals("POST") && complete.find() && uploads.containsKey(complete.group(1))) {
            Map<Integer, byte[]> parts = uploads.remove(complete.group(1));
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            // Only the PartNumber entries of the completion body are read, in the order listed.
            // Their ETag entries and ascending order are never checked, where OSS rejects a part
            // whose ETag does not match (InvalidPart) or a list that is not ascending
            // (InvalidPartOrder).
            Matcher listed = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(r.body, StandardCharsets.UTF_8));
            while (listed.find()) {
                byte[] data = parts.get(Integer.parseInt(listed.group(1)));
                if (data == null) {
                    r.status = 400;
                    return "InvalidPart".getBytes(StandardCharsets.UTF_8);
                }
                whole.write(data);
            }
            objects.put(key, whole.toByteArray());
            objectTypes.put(key, objectTypes.remove(complete.group(1)));
            // The completion reply holds only Bucket and Key, where OSS also returns the object's
            // Location and ETag.
            return ("<CompleteMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + path
                    + "</Key></CompleteMultipartUploadResult>").getBytes(StandardCharsets.UTF_8);
        } else if (r.method.equals("PUT") && query.isEmpty()) {
            objects.put(key, r.body);
            objectTypes.put(key, r.headers.getFirst("Content-Type"));
            // A simple PUT also gets a lowercase hex MD5 ETag here, where OSS gives uppercase hex.
            r.etag = "\"" + md5(r.body) + "\"";
            return new byte[0];
        }
        r.status = 400;
        return "InvalidRequest".getBytes(StandardCharsets.UTF_8);
    }

    /** OSS header signing with a security token that sts/get issued and that has not expired. */
    private boolean ossAuthorized(Req r, String bucket, String path) throws Exception {
        String auth = r.headers.getFirst("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.lastIndexOf(':') < 4) {
            return false;
        }
        JSONObject t = stsTokens.get(auth.substring(4, auth.lastIndexOf(':')));
        if (t == null || t.getLongValue("expiration") < now()
                || !t.getString("securityToken").equals(r.headers.getFirst("x-oss-security-token"))) {
            return false;
        }
        StringBuilder oss = new StringBuilder();
        for (Map.Entry<String, String> h : new TreeMap<>(lowerHeaders(r.headers)).entrySet()) {
            if (h.getKey().startsWith("x-oss-")) {
                oss.append(h.getKey()).append(':').append(h.getValue()).append('\n');
            }
        }
        String md5 = r.headers.getFirst("Content-MD5");
        String type = r.headers.getFirst("Content-Type");
        // HttpURLConnection adds a form Content-Type of its own to a POST that named none.
        for (String t2 : new String[] { type == null ? "" : type, "" }) {
            String text = r.method + "\n" + (md5 == null ? "" : md5) + "\n" + t2 + "\n" + r.headers.getFirst("Date") + "\n"
                    + oss + "/" + bucket + "/" + path + (r.rawQuery == null ? "" : "?" + r.rawQuery);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(t.getString("accessKeySecret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sign = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            if (auth.substring(auth.lastIndexOf(':') + 1).equals(sign)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> lowerHeaders(Headers headers) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, List<String>> h : headers.entrySet()) {
            map.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
        }
        return map;
    }

    /** The CDN's "@<w>w_<h>h..." image: scaled to cover w x h and cropped in the middle, as PNG. */
    private static byte[] resize(byte[] data, String spec, Req r) throws IOException {
        Matcher m = Pattern.compile("(\\d+)w_(\\d+)h").matcher(spec);
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(data));
        if (!m.find() || source == null) {
            return data;
        }
        int w = Math.max(1, Math.min(2048, Integer.parseInt(m.group(1))));
        int h = Math.max(1, Math.min(2048, Integer.parseInt(m.group(2))));
        double scale = Math.max((double) w / source.getWidth(), (double) h / source.getHeight());
        int sw = (int) Math.ceil(source.getWidth() * scale);
        int sh = (int) Math.ceil(source.getHeight() * scale);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(source, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        r.type = "image/png";
        return png.toByteArray();
    }

    // ---------- low level ----------

    private static String hmac(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: host, path, the query and body parameters (multipart, url-encoded or JSON). */
    private static class Req {
        final String method;
        final String host;
        final String path;
        final String objectPath;
        final String rawQuery;
        final Headers headers;
        final byte[] body;
        final List<String[]> query = new ArrayList<>();
        final Map<String, String> p = new HashMap<>();
        JSONObject json;
        JSONObject user;
        int status = 200;
        String type = "application/octet-stream";
        String etag;

        Req(String path, JSONObject params) {
            method = "POST";
            host = "api.app.appmaker.example";
            this.path = path;
            objectPath = path;
            rawQuery = null;
            headers = new Headers();
            body = new byte[0];
            json = params;
            for (Map.Entry<String, Object> e : params.entrySet()) {
                p.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }

        Req(HttpExchange x) throws IOException {
            URI uri = x.getRequestURI();
            method = x.getRequestMethod().toUpperCase(Locale.ROOT);
            headers = x.getRequestHeaders();
            String h = uri.getHost() != null ? uri.getHost() : String.valueOf(headers.getFirst("Host"));
            host = h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String raw = uri.getRawPath() == null ? "" : uri.getRawPath();
            path = raw.replaceAll("/+", "/").replaceAll("^/|/$", "");
            objectPath = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
            rawQuery = uri.getRawQuery();
            body = readAll(x.getRequestBody());
            form(rawQuery, true);
            String contentType = String.valueOf(headers.getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            if (contentType.startsWith("multipart/form-data")) {
                multipart(headers.getFirst("Content-Type").replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), false);
            } else if (contentType.contains("json") && body.length > 0) {
                json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void form(String text, boolean isQuery) {
            if (text == null) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = dec(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                if (isQuery) {
                    query.add(new String[] { name, dec(value) });
                }
                if (!p.containsKey(name)) {
                    p.put(name, dec(value));
                }
            }
        }

        private void multipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (name.find() && !p.containsKey(name.group(1))) {
                    String value = part.substring(split + 4).replaceFirst("\r\n$", "");
                    p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        String q(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        long l(String key) {
            try {
                return Long.parseLong(q(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String key) {
            return (int) l(key);
        }

        float f(String key) {
            try {
                return Float.parseFloat(q(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
