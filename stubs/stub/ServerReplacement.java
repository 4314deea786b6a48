// Server replacement: a small working stand-in for the app's HTTP server, bound to this machine's
// loopback only (tests and the start run it; the app reaches it through the string resource
// server_url). Answers are computed from in-memory state that starts from the seed data file
// stub/seed.json (reset() returns to it). Protocol as the app's HttpClientUtil speaks it: POST, body
// the app's RC4 encoding of JSON text (empty without params, form-encoded from the app's plain
// AsyncHttpClient calls), session token in the header X-Tecroll-Token; success 200 with an
// RC4-encoded JSON object, failure 4xx with RC4 of {"code", "message"}. Payments never complete here.
package stub;

import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.utils.RC4;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerReplacement {
    private static final String KEY = "RC4_KEY_PLACEHOLDER";
    private static final Map<Integer, ServerReplacement> RUNNING = new HashMap<>();

    /** Codes the app knows, and this server's own for the other failures. */
    static final int SESSION = 31101, NICKNAME_TAKEN = 21101, INVALID_ICCID = 21304,
            MOBILE_TAKEN = 21001, MOBILE_UNKNOWN = 21002, WRONG_CODE = 21003, WRONG_LOGIN = 21004,
            WRONG_PASSWORD = 21005, EMPTY_PASSWORD = 21006, NO_AUTH = 21007, NOT_BOUND = 21305,
            NO_PACKAGE = 22001, NOT_PAYABLE = 22002, BAD_FEEDBACK = 23001, NO_FILE = 24001, NO_PATH = 40400;
    static final int MAX_FEEDBACK = 200;

    private final int port;
    private final HttpServer http;
    private final Thread keeper;
    private final Random random = new Random();
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final SimpleDateFormat shown = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);

    private long seq;
    private final Map<String, JSONObject> cards = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> packages = new LinkedHashMap<>();
    private JSONArray faq;
    private final List<User> users = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    /** A user: its public fields as the app's model.User reads them, plus what stays here. */
    static class User {
        final JSONObject json = new JSONObject();
        String hash;
        String external;
        final List<JSONObject> cards = new ArrayList<>();
    }

    static class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        ApiError(int code, String message) {
            this(400, code, message);
        }
    }

    /**
     * Starts the server on 127.0.0.1:port, or returns the one already running there. A copy
     * started from another class loader (another Robolectric sandbox) is stopped first.
     */
    public static synchronized ServerReplacement start(int port) throws IOException {
        ServerReplacement running = RUNNING.get(port);
        if (running != null && running.keeper.isAlive()) {
            return running;
        }
        ServerReplacement.stopThread(keeperName(port));
        running = new ServerReplacement(port);
        RUNNING.put(port, running);
        return running;
    }

    /** Interrupts and waits for the thread of that name: a copy started by another class loader. */
    static void stopThread(String name) {
        for (Thread other : Thread.getAllStackTraces().keySet()) {
            if (other.getName().equals(name)) {
                other.interrupt();
                try {
                    other.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static String keeperName(int port) {
        return "stub-server-" + port;
    }

    private ServerReplacement(int port) throws IOException {
        this.port = port;
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
        // Stands for this server among threads, so that a copy loaded by another class loader
        // can find it and stop it (interrupt) before taking the port.
        keeper = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                stop();
            }
        }, keeperName(port));
        keeper.setDaemon(true);
        keeper.start();
        log("listening on http://127.0.0.1:" + port);
    }

    public void stop() {
        synchronized (ServerReplacement.class) {
            if (RUNNING.get(port) != this) {
                return;
            }
            RUNNING.remove(port);
        }
        http.stop(0);
        keeper.interrupt();
        log("stopped");
    }

    /** Drops all sessions, codes, uploads and changes, and loads the seed data again. */
    public synchronized void reset() {
        try (InputStream in = ServerReplacement.class.getResourceAsStream("/stub/seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            seq = 1000;
            cards.clear();
            packages.clear();
            users.clear();
            orders.clear();
            feedback.clear();
            sessions.clear();
            smsCodes.clear();
            uploads.clear();
            faq = seed.getJSONArray("faq");
            JSONArray list = seed.getJSONArray("packages");
            for (int i = 0; i < list.length(); i++) {
                packages.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
            }
            list = seed.getJSONArray("cards");
            for (int i = 0; i < list.length(); i++) {
                cards.put(list.getJSONObject(i).getString("iccid"), list.getJSONObject(i));
            }
            list = seed.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i);
                User u = newUser(s.getString("mobile"), HttpRequestManager.SHA1(s.getString("password")), null);
                u.json.put("nickname", s.optString("nickname", null)).put("gender", s.optString("gender", null));
                JSONArray bound = s.getJSONArray("cards");
                for (int j = 0; j < bound.length(); j++) {
                    bind(u, bound.getJSONArray(j).getString(0)).put("alias", bound.getJSONArray(j).getString(1));
                }
                JSONArray past = s.getJSONArray("orders");
                for (int j = 0; j < past.length(); j++) {
                    JSONArray o = past.getJSONArray(j);
                    newOrder(u, o.getString(0), packages.get(o.getInt(1)), day.parse(o.getString(3)))
                            .put("status", o.getString(2));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load /stub/seed.json", e);
        }
    }

    /** The last SMS code sent to this mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized void addUser(String mobile, String password) {
        newUser(mobile, HttpRequestManager.SHA1(password), null);
    }

    public synchronized void setUsed(String iccid, long bytes) throws Exception {
        card(iccid).put("used_flux", bytes);
    }

    // ---- transport

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean get = "GET".equals(ex.getRequestMethod());
        int status = 200;
        String type = "application/octet-stream";
        byte[] out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String token = ex.getRequestHeaders().getFirst("X-Tecroll-Token");
            synchronized (this) {
                if (get) {
                    type = path.startsWith("/upload/") ? "image/jpeg" : "text/html; charset=utf-8";
                    out = get(path, ex.getRequestURI().getQuery());
                } else if (path.equals("/v1/upload/image")) {
                    type = "application/json";
                    out = upload(user(token), contentType, body).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    out = encode(route(path, params(contentType, body), token));
                }
            }
        } catch (ApiError e) {
            status = e.status;
            out = get ? e.getMessage().getBytes(StandardCharsets.UTF_8) : encode(error(e.code, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = encode(error(50000, String.valueOf(e)));
        }
        log(ex.getRequestMethod() + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] encode(JSONObject json) {
        try {
            return new RC4(KEY.getBytes("UTF-8")).encrypt(json);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request's parameters: form fields as text, else the RC4-decoded JSON, else none. */
    private static JSONObject params(String contentType, byte[] body) throws Exception {
        JSONObject in = new JSONObject();
        if (body.length == 0) {
            return in;
        }
        if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                in.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            return in;
        }
        return new JSONObject(new String(new RC4(KEY.getBytes("UTF-8")).decrypt(body), StandardCharsets.UTF_8));
    }

    private JSONObject route(String path, JSONObject in, String token) throws Exception {
        switch (path) {
            case "/v1/messages/send": return sendCode(in);
            case "/v1/messages/validate": checkCode(in, false); return obj("mobile", in.optString("mobile"));
            case "/v1/users/register": return register(in);
            case "/v1/users/password/reset": return resetPassword(in);
            case "/v1/users/login": return login(in);
            case "/v1/users/show": return user(token).json;
            case "/v1/users/update": return updateUser(user(token), in);
            case "/v1/users/password/update": return updatePassword(user(token), in);
            case "/v1/users/weixin/callback": return external("wx:", in.optString("code"), "微信用户");
            case "/v1/users/weibo/callback": return external("wb:", in.optString("uid"), "微博用户");
            case "/v1/cards/bind": return bindCard(user(token), in);
            case "/v1/cards/unbind": return unbindCards(user(token), in);
            case "/v1/cards/users": return userCards(user(token), in);
            case "/v1/cards/update": return renameCard(user(token), in);
            case "/v1/cards/used": return used(card(in.optString("iccid")));
            case "/v1/cards/used/lookup": return usedLookup(in);
            case "/v1/fluxes/special/card": return obj("special", card(in.optString("iccid")).optBoolean("special"));
            case "/v1/fluxes/daily": return daily(in);
            case "/v1/fluxes/items": return items(in);
            case "/v1/fluxes/orders/create": return createOrders(user(token), in);
            case "/v1/fluxes/orders/users": return userOrders(user(token), in);
            case "/v1/pay/alipay/create": return alipay(user(token), in);
            case "/v1/pay/weixin/create": return weixinPay(user(token), in);
            case "/v1/feedback/faq": return obj("faq", faq);
            case "/v1/feedback/create": return createFeedback(in);
            default: throw new ApiError(404, NO_PATH, "没有这个接口: " + path);
        }
    }

    // ---- users

    private JSONObject sendCode(JSONObject in) throws Exception {
        String mobile = in.optString("mobile");
        boolean register = "register".equals(in.optString("type"));
        if (register && byMobileOrNull(mobile) != null) {
            throw new ApiError(MOBILE_TAKEN, "该手机号已注册");
        }
        if (!register && byMobileOrNull(mobile) == null) {
            throw new ApiError(MOBILE_UNKNOWN, "该手机号未注册");
        }
        // The code is only logged and kept in smsCodes for tests to read through smsCode(); no SMS
        // is sent.
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        log("sms code for " + mobile + ": " + code);
        return obj("mobile", mobile);
    }

    private void checkCode(JSONObject in, boolean use) {
        String mobile = in.optString("mobile");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(in.optString("code"))) {
            throw new ApiError(WRONG_CODE, "验证码错误");
        }
        if (use) {
            smsCodes.remove(mobile);
        }
    }

    private JSONObject register(JSONObject in) {
        String mobile = in.optString("mobile");
        if (byMobileOrNull(mobile) != null) {
            throw new ApiError(MOBILE_TAKEN, "该手机号已注册");
        }
        String password = password(in.optString("password"));
        checkCode(in, true);
        return newUser(mobile, HttpRequestManager.SHA1(password), null).json;
    }

    /** JSON {mobile, code, new_password}, or the form {mobile, code, pwd} with pwd already SHA-1 hex. */
    private JSONObject resetPassword(JSONObject in) {
        User u = byMobile(in.optString("mobile"));
        String hash = in.has("new_password") ? HttpRequestManager.SHA1(password(in.optString("new_password")))
                : password(in.optString("pwd")).toLowerCase(Locale.ROOT);
        checkCode(in, true);
        u.hash = hash;
        return obj("mobile", in.optString("mobile"));
    }

    private JSONObject login(JSONObject in) throws Exception {
        User u = byMobileOrNull(in.optString("mobile"));
        if (u == null || !u.hash.equals(HttpRequestManager.SHA1(in.optString("password")))) {
            throw new ApiError(WRONG_LOGIN, "手机号或密码错误");
        }
        return new JSONObject().put("user", u.json).put("session", session(u));
    }

    /** WeChat code or Weibo uid: the first sign-in with one makes a new user. */
    private JSONObject external(String kind, String id, String name) throws Exception {
        if (id.isEmpty()) {
            throw new ApiError(NO_AUTH, "授权失败");
        }
        User u = null;
        for (User each : users) {
            // The WeChat code or Weibo uid is itself the account key, with no call to WeChat or
            // Weibo to turn it into a user id, so each fresh one-time WeChat code makes a new
            // user.
            if ((kind + id).equals(each.external)) {
                u = each;
            }
        }
        boolean isNew = u == null;
        if (isNew) {
            u = newUser(null, null, kind + id);
            u.json.put("nickname", name + u.json.getLong("id"));
        }
        return new JSONObject().put("user", u.json).put("session", session(u)).put("is_new", isNew);
    }

    private JSONObject updateUser(User u, JSONObject in) throws Exception {
        String nickname = in.optString("nickname", null);
        for (User other : users) {
            if (other != u && nickname != null && nickname.equals(other.json.optString("nickname", null))) {
                throw new ApiError(NICKNAME_TAKEN, "昵称已存在");
            }
        }
        for (String key : new String[]{"nickname", "gender", "description", "birthday", "avatar"}) {
            if (in.has(key)) {
                u.json.put(key, in.get(key));
            }
        }
        if (in.has("avatar")) {
            String avatar = in.optString("avatar");
            String small = avatar.replaceFirst("\\.jpg$", "_s.jpg");
            u.json.put("small_avatar", uploads.containsKey(small.replaceFirst("^.*/upload/", "/upload/")) ? small : avatar);
        }
        u.json.put("updated_at", day.format(new Date()));
        return u.json;
    }

    private JSONObject updatePassword(User u, JSONObject in) {
        if (!HttpRequestManager.SHA1(in.optString("old_password")).equals(u.hash)) {
            throw new ApiError(WRONG_PASSWORD, "原密码不正确");
        }
        u.hash = HttpRequestManager.SHA1(password(in.optString("new_password")));
        return obj("id", u.json.optLong("id"));
    }

    /** Multipart with the field "file"; answers {url, s_url} as plain JSON, both served by GET. */
    private JSONObject upload(User u, String contentType, byte[] body) throws Exception {
        String boundary = contentType == null ? "" : contentType.replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (boundary.isEmpty() || head < 0 || !part.substring(0, head).contains("name=\"file\"")) {
                continue;
            }
            String data = part.substring(head + 4).replaceFirst("\r\n$", "");
            String name = "/upload/u" + u.json.getLong("id") + "_" + (++seq);
            uploads.put(name + ".jpg", data.getBytes(StandardCharsets.ISO_8859_1));
            uploads.put(name + "_s.jpg", data.getBytes(StandardCharsets.ISO_8859_1));
            String base = "http://127.0.0.1:" + port;
            return new JSONObject().put("url", base + name + ".jpg").put("s_url", base + name + "_s.jpg");
        }
        throw new ApiError(NO_FILE, "没有文件");
    }

    /** Uploaded images, and the market and points pages that the app opens with a session token. */
    private byte[] get(String path, String query) {
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        String title = path.equals("/mall/jump") ? "商城" : path.equals("/mall/point/jump") ? "积分" : null;
        if (title == null) {
            throw new ApiError(404, NO_PATH, "没有这个页面: " + path);
        }
        String token = query == null ? "" : query.replaceFirst("^(.*&)?token=([^&]*).*$", "$2");
        User u = user(token);
        return ("<html><body><h1>" + title + "</h1><p>" + u.json.optString("nickname", u.json.optString("mobile"))
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- cards

    private JSONObject bindCard(User u, JSONObject in) throws Exception {
        JSONObject b = bind(u, card(in.optString("iccid")).getString("iccid"));
        if (in.has("alias")) {
            b.put("alias", in.optString("alias"));
        }
        return cardEntry(b);
    }

    private JSONObject unbindCards(User u, JSONObject in) {
        List<String> gone = Arrays.asList(in.optString("iccid").split(","));
        int before = u.cards.size();
        u.cards.removeIf(b -> gone.contains(b.optString("iccid")));
        return obj("count", before - u.cards.size());
    }

    private JSONObject userCards(User u, JSONObject in) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject b : page(u.cards, in.optInt("offset"), in.optInt("limit", 10))) {
            list.put(cardEntry(b));
        }
        return obj("cards", list);
    }

    private JSONObject renameCard(User u, JSONObject in) throws Exception {
        for (JSONObject b : u.cards) {
            if (b.optString("iccid").equals(in.optString("iccid"))) {
                return cardEntry(b.put("alias", in.optString("alias")));
            }
        }
        throw new ApiError(NOT_BOUND, "未绑定该卡");
    }

    private JSONObject cardEntry(JSONObject b) throws Exception {
        return new JSONObject().put("id", b.getLong("id")).put("iccid", b.getString("iccid"))
                .put("alias", b.optString("alias")).put("packageName", cards.get(b.getString("iccid")).optString("package"));
    }

    private static JSONObject used(JSONObject card) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"iccid", "total_flux", "used_flux", "start_date", "end_date"}) {
            out.put(key, card.get(key));
        }
        return out;
    }

    private JSONObject usedLookup(JSONObject in) throws Exception {
        JSONArray list = new JSONArray();
        for (String iccid : in.optString("iccid").split(",")) {
            list.put(used(card(iccid)));
        }
        return obj("cards", list);
    }

    private JSONObject daily(JSONObject in) throws Exception {
        JSONArray days = card(in.optString("iccid")).getJSONArray("daily");
        JSONArray list = new JSONArray();
        int from = Math.max(0, in.optInt("offset"));
        for (int i = from; i < days.length() && i < from + in.optInt("limit", 30); i++) {
            list.put(new JSONObject().put("used_at", days.getJSONArray(i).getString(0))
                    .put("flux", String.valueOf(days.getJSONArray(i).getLong(1))));
        }
        return obj("fluxs", list);
    }

    // ---- packages and orders

    /** All visible packages; hidden ones too when the card asked for is special. */
    private JSONObject items(JSONObject in) throws Exception {
        String iccid = in.optString("iccid");
        boolean special = !iccid.isEmpty() && card(iccid).optBoolean("special");
        JSONArray list = new JSONArray();
        for (JSONObject p : packages.values()) {
            if (!p.optBoolean("hide") || special) {
                list.put(p);
            }
        }
        return obj("items", list);
    }

    private JSONObject createOrders(User u, JSONObject in) throws Exception {
        JSONObject item = packages.get(in.optInt("item_id"));
        if (item == null) {
            throw new ApiError(NO_PACKAGE, "没有这个套餐");
        }
        List<JSONObject> cardsAsked = new ArrayList<>();
        for (String iccid : in.optString("iccid").split(",")) {
            JSONObject card = card(iccid);
            if (item.optBoolean("hide") && !card.optBoolean("special")) {
                throw new ApiError(NO_PACKAGE, "该卡不能购买此套餐");
            }
            cardsAsked.add(card);
        }
        JSONArray list = new JSONArray();
        for (JSONObject card : cardsAsked) {
            list.put(orderJson(u, newOrder(u, card.getString("iccid"), item, new Date())));
        }
        return obj("orders", list);
    }

    /** Ten a page, newest first. */
    private JSONObject userOrders(User u, JSONObject in) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : orders) {
            if (o.getLong("user_id") == u.json.getLong("id")) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> a.optLong("time") != b.optLong("time") ? Long.compare(b.optLong("time"), a.optLong("time"))
                : Long.compare(b.optLong("id"), a.optLong("id")));
        JSONArray list = new JSONArray();
        for (JSONObject o : page(mine, in.optInt("offset"), 10)) {
            list.put(orderJson(u, o));
        }
        return obj("orders", list);
    }

    private JSONObject orderJson(User u, JSONObject o) throws Exception {
        JSONObject item = packages.get(o.getInt("item_id"));
        String alias = "";
        for (JSONObject b : u.cards) {
            if (b.optString("iccid").equals(o.getString("iccid"))) {
                alias = b.optString("alias");
            }
        }
        return new JSONObject().put("id", o.getLong("id")).put("user_id", o.getLong("user_id"))
                .put("iccid", o.getString("iccid")).put("alias", alias).put("status", o.getString("status"))
                .put("price", item.getInt("price")).put("created_at", shown.format(new Date(o.getLong("time"))))
                .put("item", new JSONObject().put("id", item.getInt("id")).put("package_name", item.getString("package_name"))
                        .put("flux", item.getDouble("flux")).put("time", item.getInt("time")).put("price", item.getInt("price")));
    }

    /** The user's unpaid orders named by order_id ("12" or "12,13"). */
    private List<JSONObject> payable(User u, JSONObject in) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String id : in.optString("order_id").split(",")) {
            JSONObject match = null;
            for (JSONObject o : orders) {
                if (String.valueOf(o.getLong("id")).equals(id) && o.getLong("user_id") == u.json.getLong("id")
                        && "created".equals(o.getString("status"))) {
                    match = o;
                }
            }
            if (match == null) {
                throw new ApiError(NOT_PAYABLE, "订单不存在或已支付: " + id);
            }
            found.add(match);
        }
        return found;
    }

    private int total(List<JSONObject> list) throws Exception {
        int sum = 0;
        for (JSONObject o : list) {
            sum += packages.get(o.getInt("item_id")).getInt("price");
        }
        return sum;
    }

    private JSONObject alipay(User u, JSONObject in) throws Exception {
        List<JSONObject> list = payable(u, in);
        String subject = packages.get(list.get(0).getInt("item_id")).getString("package_name");
        // The order string is unsigned and lacks the partner, seller_id and notify_url fields that
        // an Alipay app payment string carries.
        return obj("pay_info", "out_trade_no=\"" + in.optString("order_id") + "\"&subject=\"" + subject
                + "\"&total_fee=\"" + total(list) + ".00\"&payment_type=\"1\"");
    }

    /** The fields the app's WXPay puts into its pay request; the app id stays the app's placeholder. */
    private JSONObject weixinPay(User u, JSONObject in) throws Exception {
        List<JSONObject> list = payable(u, in);
        Map<String, String> req = new TreeMap<>();
        req.put("appid", "YOUR_WECHAT_APP_ID");
        req.put("partnerid", "stand-in");
        // Made up from seq and the order total, where WeChat Pay issues prepay ids from its
        // unified order API.
        req.put("prepayid", "prepay" + (++seq) + "_" + total(list));
        req.put("package", "Sign=WXPay");
        req.put("noncestr", Long.toHexString(random.nextLong()));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        JSONObject out = new JSONObject(req);
        // The sign is an uppercase SHA-1 of the sorted map's text, not WeChat Pay's signature over
        // key=value pairs with the merchant key, so WeChat would not accept it.
        return out.put("sign", HttpRequestManager.SHA1(req.toString()).toUpperCase(Locale.ROOT));
    }

    private JSONObject createFeedback(JSONObject in) throws Exception {
        String content = in.optString("content");
        String ids = in.optString("id");
        if (content.isEmpty() && ids.isEmpty()) {
            throw new ApiError(BAD_FEEDBACK, "请选择问题或填写建议");
        }
        if (content.length() > MAX_FEEDBACK) {
            throw new ApiError(BAD_FEEDBACK, "建议内容不能超过" + MAX_FEEDBACK + "字");
        }
        for (String id : ids.isEmpty() ? new String[0] : ids.split(",")) {
            boolean known = false;
            for (int i = 0; i < faq.length(); i++) {
                known |= String.valueOf(faq.getJSONObject(i).getInt("id")).equals(id);
            }
            if (!known) {
                throw new ApiError(BAD_FEEDBACK, "没有这个问题选项: " + id);
            }
        }
        JSONObject f = new JSONObject().put("id", ++seq).put("faq", ids).put("content", content);
        feedback.add(f);
        return f;
    }

    // ---- helpers

    private User newUser(String mobile, String hash, String external) {
        User u = new User();
        u.hash = hash;
        u.external = external;
        try {
            String now = day.format(new Date());
            u.json.put("id", ++seq).put("mobile", mobile).put("status", 1).put("created_at", now)
                    .put("updated_at", now).put("user_ip", "127.0.0.1").put("verified_email", false)
                    .put("verified_mobile", mobile != null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        users.add(u);
        return u;
    }

    private JSONObject bind(User u, String iccid) throws Exception {
        for (JSONObject b : u.cards) {
            if (b.getString("iccid").equals(iccid)) {
                return b;
            }
        }
        JSONObject b = new JSONObject().put("id", ++seq).put("iccid", iccid).put("alias", "");
        u.cards.add(b);
        return b;
    }

    private JSONObject newOrder(User u, String iccid, JSONObject item, Date time) throws Exception {
        JSONObject o = new JSONObject().put("id", ++seq).put("user_id", u.json.getLong("id")).put("iccid", iccid)
                .put("item_id", item.getInt("id")).put("status", "created").put("time", time.getTime());
        orders.add(o);
        return o;
    }

    private JSONObject session(User u) throws Exception {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(++seq);
        sessions.put(token, u);
        return new JSONObject().put("session_id", token);
    }

    private User user(String token) {
        User u = token == null ? null : sessions.get(token);
        if (u == null) {
            throw new ApiError(401, SESSION, "登录已过期，请重新登录");
        }
        return u;
    }

    private User byMobileOrNull(String mobile) {
        for (User u : users) {
            if (mobile != null && mobile.equals(u.json.optString("mobile", null))) {
                return u;
            }
        }
        return null;
    }

    private User byMobile(String mobile) {
        User u = byMobileOrNull(mobile);
        if (u == null) {
            throw new ApiError(MOBILE_UNKNOWN, "该手机号未注册");
        }
        return u;
    }

    private JSONObject card(String iccid) {
        JSONObject card = cards.get(iccid);
        if (card == null) {
            throw new ApiError(INVALID_ICCID, "无效的ICCID");
        }
        return card;
    }

    private static String password(String password) {
        if (password.isEmpty()) {
            throw new ApiError(EMPTY_PASSWORD, "密码不能为空");
        }
        return password;
    }

    private static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.min(Math.max(0, offset), list.size());
        return list.subList(from, Math.min(list.size(), from + Math.max(0, limit)));
    }

    private static JSONObject obj(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void log(String line) {
        System.out.println("[server " + port + "] " + line);
    }
}
