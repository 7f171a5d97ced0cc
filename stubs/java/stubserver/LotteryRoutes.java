/*
 * Stand-in for the lottery backend (the game's server) that the ssczlib screens call.
 * It is not the real server: it answers every /api/lottery/... path of ssczlib's api interfaces
 * (Retrofit paths start with "/", so they replace the base URL's /api/forward/ path) and the
 * update check GET /api/forward/W0dFR9XpPb6LLSaq, with replies in the app's shape
 * {code (0 = OK), message, data}. Fixed content comes from stubs/data/lottery/*.json
 * (system property stubserver.lotteryData names another folder); the only state kept is
 * users (password, balance, withdrawal pin, bank cards, platform balances), sessions (sid),
 * captchas, recharge/withdraw/bet orders, rebates (those of index.json given at sign-up) and read messages.
 * The session id comes back as the form field or query parameter "sid"; a missing or unknown one
 * gets code 10. A wrong captcha gets code 502.
 * Files under stubs/data/lottery/download/ are served at /download/ (the app download link).
 * Test hooks: captchaCode(picToken) gives the code to type for a captcha token (it is also drawn
 * on the captcha picture); recharge orders stay unpaid ("待支付") until a test calls
 * markRechargePaid(orderSn); the update check serves index.json's version until a test calls
 * publishRelease(...); reset() forgets all state.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class LotteryRoutes {

    public static final String DATA_PROPERTY = "stubserver.lotteryData";
    private static final String PREFIX = "/api/lottery/";
    private static final Gson GSON = new Gson();

    private static final class User {
        String userid, name, password, pin = "";
        float balance;
        final Map<String, Float> platforms = new HashMap<String, Float>();
        final List<JsonObject> cards = new ArrayList<JsonObject>();
        final Set<String> readMsgs = new HashSet<String>();
    }

    /** One order: kind "pay" (recharge), "withdraw" or "bet". */
    private static final class Order {
        String sn, kind, user, status, remark = "", time, channel = "", showNum = "";
        float money;
        JsonObject bet;
    }

    private static final Map<String, User> users = new LinkedHashMap<String, User>();
    private static final Map<String, String> sessions = new HashMap<String, String>();
    private static final Map<String, String> captchas = new HashMap<String, String>();
    private static final List<Order> orders = new ArrayList<Order>();
    private static final AtomicInteger seq = new AtomicInteger(1000);
    private static final Random random = new Random();
    private static long frozenNow;
    private static String lastBet;
    /** The release a test published, served by the update check instead of index.json's "update". */
    private static JsonObject release;

    private LotteryRoutes() {
    }

    /** Registers the lottery routes on the server. */
    public static void register(StandInServer server) {
        StandInServer.Handler h = new StandInServer.Handler() {
            @Override
            public void handle(HttpExchange ex, String path) throws IOException {
                synchronized (LotteryRoutes.class) {
                    if (path.startsWith(PREFIX)) {
                        lottery(ex, path.substring(PREFIX.length()).replaceAll("/+$", ""));
                    } else {
                        updateInfo(ex);
                    }
                }
            }
        };
        server.route(PREFIX, h);
        server.route("/api/forward/W0dFR9XpPb6LLSaq", h);
        // the app's download link: files under <data>/download/
        server.route("/download/", new StandInServer.Handler() {
            @Override
            public void handle(HttpExchange ex, String path) throws IOException {
                java.nio.file.Path file = Paths.get(System.getProperty(DATA_PROPERTY, "stubs/data/lottery"), path.substring(1));
                if (!Files.isRegularFile(file)) {
                    StandInServer.sendError(ex, 404, "not found: " + path);
                    return;
                }
                byte[] bytes = Files.readAllBytes(file);
                // "Range: bytes=from-[to]" gets that part (206) and the whole length, as the downloader asks
                java.util.regex.Matcher range = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)")
                        .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
                if (range.matches() && Integer.parseInt(range.group(1)) < bytes.length) {
                    int from = Integer.parseInt(range.group(1));
                    int to = range.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(range.group(2)), bytes.length - 1);
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                    StandInServer.sendBytes(ex, 206, "application/vnd.android.package-archive", java.util.Arrays.copyOfRange(bytes, from, to + 1));
                } else {
                    StandInServer.sendBytes(ex, 200, "application/vnd.android.package-archive", bytes);
                }
            }
        });
    }

    /** The code a user must type for the captcha token (null if the token is unknown). */
    public static synchronized String captchaCode(String picToken) {
        return captchas.get(picToken);
    }

    /** Marks a pending recharge order paid and credits its money; false if there is no such unpaid order. */
    public static synchronized boolean markRechargePaid(String orderSn) {
        for (Order o : orders) {
            if (o.sn.equals(orderSn) && o.kind.equals("pay") && o.status.equals("待支付")) {
                o.status = "已支付";
                users.get(o.user).balance += o.money;
                return true;
            }
        }
        return false;
    }

    /** Publishes a release for the update check, as the back office does; served until reset(). */
    public static synchronized void publishRelease(int versionCode, String versionName, String apkDownload) {
        release = GSON.fromJson(data("index").get("update"), JsonObject.class);
        release.addProperty("versionCode", versionCode);
        release.addProperty("versionName", versionName);
        release.addProperty("apkDownload", apkDownload);
    }

    /** Stops the stand-in's game clock this many seconds before a draw (0: the real clock again). */
    public static synchronized void drawIn(int seconds) {
        int interval = data("game").get("interval").getAsInt();
        frozenNow = seconds == 0 ? 0 : (System.currentTimeMillis() / 1000 / interval + 1) * interval - seconds;
    }

    /** The last bet received: its money, then its items[] as sent. */
    public static synchronized String lastBet() {
        return lastBet;
    }

    /** The balance of the user that sid belongs to, which the K3 routes share; null for no such session. */
    static synchronized Float sessionBalance(String sid) {
        User u = user(sid);
        return u == null ? null : u.balance;
    }

    static synchronized void addSessionBalance(String sid, float delta) {
        user(sid).balance += delta;
    }

    /** The user that sid belongs to, else null. */
    private static User user(String sid) {
        return sid == null ? null : users.get(sessions.get(sid));
    }

    public static synchronized void reset() {
        frozenNow = 0;
        lastBet = null;
        release = null;
        users.clear();
        sessions.clear();
        captchas.clear();
        orders.clear();
    }

    // ---- dispatch ----

    private static void lottery(HttpExchange ex, String p) throws IOException {
        if (p.equals("user/picCode")) {
            String code = captchas.get(StandInServer.parseQuery(ex.getRequestURI().getRawQuery()).get("picToken"));
            StandInServer.sendBytes(ex, 200, "image/png", captchaPng(code == null ? "" : code));
            return;
        }
        String body = StandInServer.readBody(ex);
        Map<String, String> f = StandInServer.parseQuery(ex.getRequestURI().getRawQuery());
        JsonObject json = null;
        if (body.trim().startsWith("{")) {
            json = GSON.fromJson(body, JsonObject.class);
        } else {
            f.putAll(StandInServer.parseQuery(body));
        }
        JsonObject index = data("index");
        JsonObject pay = data("pay");
        // public paths
        switch (p) {
            case "index/kefu": ok(ex, obj("kefu", index.get("kefu"))); return;
            case "index/downApp": ok(ex, obj("appResult", index.get("appResult"))); return;
            case "index/events": ok(ex, obj("events", index.get("events"))); return;
            case "announcement/getOne": {
                JsonElement a = index.getAsJsonObject("announcements").get(String.valueOf(f.get("id")));
                if (a == null) fail(ex, 1, "文章不存在"); else ok(ex, obj("announcement", a));
                return;
            }
            case "index/slides": ok(ex, obj("slides", index.get("slides"))); return;
            case "index/notice": ok(ex, index.get("notice")); return;
            case "index/ranks": ok(ex, obj("ranks", index.get("ranks"))); return;
            case "index/games": ok(ex, obj("games", index.get("games"))); return;
            case "index/qrcode": ok(ex, obj("qrcodeResult", index.get("qrcodeResult"))); return;
            case "poker/services": ok(ex, obj("services", index.get("pokerServices"))); return;
            case "poker": {
                JsonElement g = index.getAsJsonObject("pokerGames").get(String.valueOf(f.get("service")));
                ok(ex, obj("games", g == null ? new JsonArray() : g));
                return;
            }
            case "game/categories": ok(ex, obj("categories", data("game").get("categories"))); return;
            case "game/items": ok(ex, obj("items", data("game").getAsJsonObject("items").get(f.get("game")))); return;
            case "game/periods": periods(ex, f.get("game")); return;
            case "game/getResult": {
                JsonObject r = new JsonObject();
                r.addProperty("period", f.get("period"));
                JsonArray list = new JsonArray();
                list.add(draw(f.get("game"), f.get("period")));
                r.add("dataList", list);
                ok(ex, obj("lotteryResult", r));
                return;
            }
            case "record/lotteryResult": lotteryHistory(ex, json); return;
            case "pay/channels": ok(ex, obj("channels", pay.get("channels"))); return;
            case "pay/amount": ok(ex, pay.get("amount")); return;
            case "user/picToken": {
                String token = "pt" + seq.incrementAndGet();
                captchas.put(token, String.format("%04d", random.nextInt(10000)));
                JsonObject r = new JsonObject();
                r.addProperty("picToken", token);
                r.addProperty("picUrl", "http://api.example/api/lottery/user/picCode?picToken=" + token);
                ok(ex, r);
                return;
            }
            case "user/login": login(ex, f, false); return;
            case "user/register": login(ex, f, true); return;
            default:
        }
        String sid = f.containsKey("sid") ? f.get("sid") : null;
        User u = user(sid);
        if (u == null) {
            fail(ex, 10, "请先登录");
            return;
        }
        switch (p) {
            case "user/balance": ok(ex, obj("balanceResult", balance(u.balance))); return;
            case "poker/balance": ok(ex, balance(platform(u, f.get("service")))); return;
            case "poker/go": {
                JsonObject r = new JsonObject();
                r.addProperty("url", "http://poker.example/game/" + f.get("gameId") + "?service=" + f.get("service"));
                ok(ex, r);
                return;
            }
            case "poker/doTransit": transit(ex, u, f); return;
            case "game/bet": bet(ex, u, f, body); return;
            case "msg/indexMsg": {
                JsonArray list = new JsonArray();
                for (JsonElement m : index.getAsJsonArray("messages")) {
                    if (!u.readMsgs.contains(m.getAsJsonObject().get("msg_id").getAsString())) list.add(m);
                }
                ok(ex, obj("msgResult", obj("msg_list", list)));
                return;
            }
            case "msg/markMsgRead":
                for (String id : String.valueOf(f.get("msgIds")).split(",")) {
                    if (!id.trim().isEmpty()) u.readMsgs.add(id.trim());
                }
                ok(ex, new JsonObject());
                return;
            case "msg/msgList": {
                JsonArray list = new JsonArray();
                for (JsonElement m : index.getAsJsonArray("messages")) {
                    JsonObject o = m.getAsJsonObject();
                    list.add(row("title", o.get("title").getAsString(), "content", o.get("content").getAsString(), "rt", today()));
                }
                ok(ex, obj("msgList", page(list, json)));
                return;
            }
            case "record/payLog": records(ex, u, "pay", "payLog", json); return;
            case "record/withdrawLog": records(ex, u, "withdraw", "withdrawLog", json); return;
            case "record/betLog": records(ex, u, "bet", "betLog", json); return;
            case "record/rebateLog": records(ex, u, "rebate", "rebateLog", json); return;
            case "pay/transfer": transfer(ex, u, f, pay); return;
            case "pay/submit": {
                Order o = order("pay", u, parse(f.get("money")));
                o.channel = String.valueOf(f.get("channel"));
                o.showNum = String.valueOf(f.get("showNum"));
                ok(ex, obj("orderSn", new com.google.gson.JsonPrimitive(o.sn)));
                return;
            }
            case "pay/manual": {
                // the order's number, channel and showNum travel in the form config, as the app reads them
                Order o = null;
                for (Order x : orders) if (x.sn.equals(f.get("orderSn")) && x.user.equals(u.name)) o = x;
                if (o == null) { fail(ex, 1, "订单不存在"); return; }
                JsonArray form = new JsonArray();
                form.add(row("name", "orderSn", "value", o.sn, "title", "订单号：", "type", "text"));
                form.add(row("name", "channel", "value", o.channel, "title", "", "type", "hidden"));
                form.add(row("name", "showNum", "value", o.showNum, "title", "", "type", "hidden"));
                form.addAll(pay.getAsJsonArray("formConfig"));
                JsonObject r = new JsonObject();
                r.add("payConfig", pay.get("payConfig"));
                r.add("formConfig", form);
                ok(ex, r);
                return;
            }
            case "pay/fill":
                for (Order o : orders) {
                    if (o.sn.equals(f.get("orderSn")) && o.user.equals(u.name)) {
                        o.remark = f.get("realname") == null ? "" : f.get("realname");
                        ok(ex, new JsonObject());
                        return;
                    }
                }
                fail(ex, 1, "订单不存在");
                return;
            case "user/pwdHandle": pwdHandle(ex, u, f); return;
            case "user/addPincode":
                if (!u.pin.isEmpty()) fail(ex, 1, "已设置提款密码");
                else if (!String.valueOf(f.get("password1")).equals(f.get("password2"))) fail(ex, 1, "两次输入的密码不一致");
                else {
                    u.pin = f.get("password1");
                    ok(ex, new JsonObject(), "设置成功");
                }
                return;
            case "user/cardList": ok(ex, obj("cardList", arr(u.cards))); return;
            case "user/bankItems": {
                JsonArray items = new JsonArray();
                items.add(pay.get("bankItems"));
                ok(ex, obj("bankItems", items));
                return;
            }
            case "user/addCard": {
                JsonObject c = row("bank_code", f.get("bank_code"), "bank_account", f.get("bank_account"), "bank_cardno", f.get("bank_cardno"));
                c.addProperty("cardid", seq.incrementAndGet());
                c.addProperty("bank", f.get("bank"));
                u.cards.add(c);
                ok(ex, new JsonObject(), "添加成功");
                return;
            }
            case "user/deleteCard":
                for (JsonObject c : u.cards) {
                    if (c.get("cardid").getAsString().equals(f.get("cardid"))) {
                        u.cards.remove(c);
                        ok(ex, new JsonObject());
                        return;
                    }
                }
                fail(ex, 1, "银行卡不存在");
                return;
            case "user/withdraw": withdraw(ex, u, f); return;
            default:
                StandInServer.sendError(ex, 404, "not found: " + PREFIX + p);
        }
    }

    // ---- users ----

    private static void login(HttpExchange ex, Map<String, String> f, boolean register) throws IOException {
        String code = captchas.remove(String.valueOf(f.get("picToken")));
        if (code == null || !code.equals(f.get("imgCode"))) {
            fail(ex, 502, "验证码错误");
            return;
        }
        String name = f.get("username") == null ? "" : f.get("username");
        User u = users.get(name);
        if (register) {
            String pw = f.get("password1");
            if (u != null) { fail(ex, 1, "用户名已存在"); return; }
            if (name.isEmpty() || pw == null || pw.isEmpty() || !pw.equals(f.get("password2"))) { fail(ex, 1, "两次输入的密码不一致"); return; }
            u = new User();
            u.userid = String.valueOf(seq.incrementAndGet());
            u.name = name;
            u.password = pw;
            users.put(name, u);
            for (JsonElement e : data("index").getAsJsonArray("rebates")) {
                order("rebate", u, e.getAsJsonObject().get("money").getAsFloat()).remark = e.getAsJsonObject().get("remark").getAsString();
            }
        } else if (u == null || !u.password.equals(f.get("password"))) {
            fail(ex, 1, "用户名或密码错误");
            return;
        }
        String sid = "sid" + seq.incrementAndGet() + Long.toHexString(random.nextLong());
        sessions.put(sid, u.name);
        JsonObject r = row("userid", u.userid, "username", u.name, "phone", u.name);
        r.addProperty("sid", sid);
        r.addProperty("balance", u.balance);
        r.addProperty("pinCodeSet", !u.pin.isEmpty());
        ok(ex, r);
    }

    private static void pwdHandle(HttpExchange ex, User u, Map<String, String> f) throws IOException {
        boolean pin = "2".equals(f.get("type"));
        String old = pin ? u.pin : u.password;
        String pw = f.get("password1");
        if (!old.equals(f.get("passwordold"))) fail(ex, 1, "原密码错误");
        else if (pw == null || pw.isEmpty() || !pw.equals(f.get("password2"))) fail(ex, 1, "两次输入的密码不一致");
        else {
            if (pin) u.pin = pw; else u.password = pw;
            ok(ex, new JsonObject(), "修改成功");
        }
    }

    private static void withdraw(HttpExchange ex, User u, Map<String, String> f) throws IOException {
        float money = parse(f.get("money"));
        boolean card = false;
        for (JsonObject c : u.cards) card |= c.get("cardid").getAsString().equals(f.get("cardid"));
        if (u.pin.isEmpty() || !u.pin.equals(f.get("pincode"))) fail(ex, 1, "提款密码错误");
        else if (!card) fail(ex, 1, "请选择银行卡");
        else if (money <= 0 || money > u.balance) fail(ex, 1, "余额不足");
        else {
            u.balance -= money;
            order("withdraw", u, money).status = "审核中";
            ok(ex, new JsonObject(), "提交成功");
        }
    }

    private static float platform(User u, String service) {
        Float v = u.platforms.get(service);
        return v == null ? 0f : v;
    }

    private static void transit(HttpExchange ex, User u, Map<String, String> f) throws IOException {
        float money = parse(f.get("money"));
        String service = f.get("service");
        boolean in = "in".equals(f.get("type"));
        float from = in ? u.balance : platform(u, service);
        if (money <= 0 || money > from) {
            fail(ex, 1, "余额不足");
            return;
        }
        u.balance += in ? -money : money;
        u.platforms.put(service, platform(u, service) + (in ? money : -money));
        ok(ex, new JsonObject(), "转换成功");
    }

    // ---- pay ----

    private static void transfer(HttpExchange ex, User u, Map<String, String> f, JsonObject pay) throws IOException {
        long time = System.currentTimeMillis() / 1000;
        JsonObject form = row("url", "http://backend.example" + PREFIX + "pay/notify", "money", f.get("money"), "bank", f.get("bank"));
        form.addProperty("channel", (int) parse(f.get("channel")));
        form.addProperty("showNum", (int) parse(f.get("showNum")));
        form.addProperty("time", time);
        form.addProperty("userId", Integer.parseInt(u.userid));
        form.addProperty("sign", Integer.toHexString((u.userid + f.get("money") + time).hashCode()));
        form.addProperty("type", "1".equals(f.get("showNum")) ? "rengong" : "online");
        JsonObject r = new JsonObject();
        r.addProperty("url", PREFIX + "pay/submit");
        r.add("form", form);
        // online pay asks for a bank first; the repeated request names it
        if (!"1".equals(f.get("showNum")) && (f.get("bank") == null || f.get("bank").isEmpty())) r.add("banks", pay.get("banks"));
        ok(ex, r);
    }

    private static Order order(String kind, User u, float money) {
        Order o = new Order();
        o.sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + seq.incrementAndGet();
        o.kind = kind;
        o.user = u.name;
        o.money = money;
        o.status = "待支付";
        o.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        orders.add(o);
        return o;
    }

    private static void records(HttpExchange ex, User u, String kind, String key, JsonObject req) throws IOException {
        String day = req == null ? null : req.has("day") ? req.get("day").getAsString() : req.has("date") ? req.get("date").getAsString() : null;
        JsonArray list = new JsonArray();
        float sum = 0;
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (!o.user.equals(u.name) || !o.kind.equals(kind) || (day != null && !day.isEmpty() && !o.time.startsWith(day))) continue;
            if (o.bet != null && req.has("gameType") && !req.get("gameType").getAsString().equals(o.bet.get("game").getAsString())) continue;
            sum += o.money;
            JsonObject r = o.bet != null ? o.bet : row("order_sn", o.sn, "money", money(o.money), "status", o.status);
            r.addProperty("remark", o.remark);
            r.addProperty("rt", o.time);
            list.add(r);
        }
        JsonObject log = new JsonObject();
        log.add("dataList", page(list, req));
        boolean bet = kind.equals("bet");
        log.add("header", bet ? row("period", "期号", "item", "投注内容", "money", "金额", "rate", "赔率", "hit", "中奖", "hit_money", "派彩", "rt", "时间")
                : row("order_sn", "订单号", "money", "金额", "status", "状态", "remark", "备注", "rt", "时间"));
        log.add("sum", bet ? row("period", "合计", "item", "", "money", money(sum), "rate", "", "hit", "", "hit_money", "", "rt", "")
                : row("order_sn", "合计", "money", money(sum), "status", "", "remark", "", "rt", ""));
        log.addProperty("days", 7);
        ok(ex, obj(key, log));
    }

    // ---- game ----

    private static JsonObject game(String code) {
        for (JsonElement c : data("game").getAsJsonArray("categories")) {
            for (JsonElement g : c.getAsJsonObject().getAsJsonArray("games")) {
                if (g.getAsJsonObject().get("game").getAsString().equals(code)) return g.getAsJsonObject();
            }
        }
        return data("game").getAsJsonArray("categories").get(0).getAsJsonObject().getAsJsonArray("games").get(0).getAsJsonObject();
    }

    /** Period id of the draw slot that starts at epoch second t: yyyyMMdd + slot number of the day. */
    private static String periodAt(long t) {
        int interval = data("game").get("interval").getAsInt();
        Date d = new Date(t * 1000);
        long midnight = java.sql.Date.valueOf(new SimpleDateFormat("yyyy-MM-dd").format(d)).getTime() / 1000;
        return new SimpleDateFormat("yyyyMMdd").format(d) + String.format("%03d", (t - midnight) / interval + 1);
    }

    private static void periods(HttpExchange ex, String game) throws IOException {
        int interval = data("game").get("interval").getAsInt();
        long now = frozenNow > 0 ? frozenNow : System.currentTimeMillis() / 1000;
        long open = (now / interval + 1) * interval;
        JsonObject next = row("period", periodAt(open - interval));
        next.addProperty("openTime", open);
        next.addProperty("forbidTime", open - data("game").get("forbid").getAsInt());
        next.addProperty("time", now);
        JsonObject r = new JsonObject();
        r.add("next", next);
        r.add("previous", row("period", periodAt(open - 2 * interval)));
        r.addProperty("live", "");
        ok(ex, r);
    }

    /** The draw of a period: numbers seeded by game and period, so a period always gives the same draw. */
    private static JsonObject draw(String game, String period) {
        JsonObject g = game(game);
        int count = g.get("count").getAsInt(), min = g.get("min").getAsInt(), max = g.get("max").getAsInt();
        Random r = new Random((g.get("game").getAsString() + period).hashCode());
        List<Integer> nums = new ArrayList<Integer>();
        while (nums.size() < count) {
            int n = min + r.nextInt(max - min + 1);
            if (!g.get("unique").getAsBoolean() || !nums.contains(n)) nums.add(n);
        }
        JsonArray open = new JsonArray();
        int sum = 0;
        for (int n : nums) {
            open.add(obj("num", new com.google.gson.JsonPrimitive(n)));
            sum += n;
        }
        JsonArray detail = new JsonArray();
        detail.add(String.valueOf(sum));
        detail.add(sum * 2 > (min + max) * count ? "大" : "小");
        detail.add(sum % 2 == 0 ? "双" : "单");
        JsonObject d = row("period", period, "open_date", period.length() < 8 ? period : period.substring(0, 4) + "-" + period.substring(4, 6) + "-" + period.substring(6, 8));
        d.add("open_num", open);
        d.add("detail", detail);
        return d;
    }

    private static void lotteryHistory(HttpExchange ex, JsonObject req) throws IOException {
        String game = req != null && req.has("game") ? req.get("game").getAsString() : "";
        String date = req != null && req.has("date") && !req.get("date").isJsonNull() ? req.get("date").getAsString() : "";
        int interval = data("game").get("interval").getAsInt();
        long now = System.currentTimeMillis() / 1000;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        JsonArray dates = new JsonArray();
        for (int i = 0; i < 7; i++) dates.add(day.format(new Date((now - i * 86400L) * 1000)));
        if (date.isEmpty()) date = day.format(new Date(now * 1000));
        long start = java.sql.Date.valueOf(date).getTime() / 1000;
        long end = Math.min(now / interval * interval, start + 86400);
        JsonArray list = new JsonArray();
        for (long t = end - interval; t >= start; t -= interval) {
            list.add(draw(game, periodAt(t)));
        }
        JsonObject r = new JsonObject();
        r.addProperty("view", game(game).get("view").getAsString());
        r.add("dataList", page(list, req));
        r.add("dates", dates);
        ok(ex, obj("lotteryResult", r));
    }

    private static void bet(HttpExchange ex, User u, Map<String, String> f, String body) throws IOException {
        List<String> items = new ArrayList<String>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals("items[]")) items.add(URLDecoder.decode(kv[1], "UTF-8"));
        }
        float each = parse(f.get("money"));
        float total = each * items.size();
        lastBet = f.get("money") + " " + items;
        if (items.isEmpty() || each <= 0) fail(ex, 1, "请选择投注内容");
        else if (total > u.balance) fail(ex, 1, "余额不足");
        else {
            u.balance -= total;
            for (String item : items) {
                String[] p = item.split("@");
                Order o = order("bet", u, each);
                o.status = "未开奖";
                o.bet = row("game", f.get("game"), "period", f.get("period"), "item", p.length > 1 ? p[1] : item, "money", money(each),
                        "rate", p.length > 2 ? p[2] : "", "hit", "未开奖", "hit_money", "0");
            }
            ok(ex, new JsonObject(), "投注成功");
        }
    }

    // ---- update check ----

    private static void updateInfo(HttpExchange ex) throws IOException {
        // Protocol encoding read by commonlib Base64JsonParser: 2 chars + json + 4 chars, Base64,
        // each character followed by one filler character.
        String plain = "00" + GSON.toJson(release != null ? release : data("index").get("update")) + "0000";
        String b64 = Base64.getEncoder().withoutPadding().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder enc = new StringBuilder();
        for (char c : b64.toCharArray()) enc.append(c).append('x');
        JsonObject r = new JsonObject();
        r.addProperty("code", 1111);
        r.addProperty("data", enc.toString());
        StandInServer.sendJson(ex, 200, r);
    }

    // ---- helpers ----

    private static final Map<String, JsonObject> cache = new HashMap<String, JsonObject>();

    private static JsonObject data(String name) {
        JsonObject o = cache.get(name);
        if (o == null) {
            String dir = System.getProperty(DATA_PROPERTY, "stubs/data/lottery");
            try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(dir, name + ".json")), StandardCharsets.UTF_8)) {
                o = GSON.fromJson(r, JsonObject.class);
            } catch (IOException e) {
                throw new IllegalStateException("lottery data not found: " + dir + "/" + name + ".json", e);
            }
            cache.put(name, o);
        }
        return o;
    }

    private static JsonArray page(JsonArray all, JsonObject req) {
        JsonObject pb = req != null && req.has("pageBean") ? req.getAsJsonObject("pageBean") : null;
        int page = pb != null && pb.has("page") ? pb.get("page").getAsInt() : 1;
        int size = pb != null && pb.has("size") ? pb.get("size").getAsInt() : 20;
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < all.size() && out.size() < size; i++) out.add(all.get(i));
        return out;
    }

    private static JsonObject balance(float v) {
        JsonObject b = new JsonObject();
        b.addProperty("balance", v);
        return b;
    }

    private static float parse(String s) {
        try {
            return Float.parseFloat(s);
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    private static String money(float v) {
        return String.format("%.2f", v);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonArray arr(Object list) {
        return GSON.toJsonTree(list).getAsJsonArray();
    }

    private static JsonObject row(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static void ok(HttpExchange ex, JsonElement data) throws IOException {
        ok(ex, data, "成功");
    }

    private static void ok(HttpExchange ex, JsonElement data, String msg) throws IOException {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.addProperty("message", msg);
        r.add("data", data);
        StandInServer.sendJson(ex, 200, r);
    }

    private static void fail(HttpExchange ex, int code, String msg) throws IOException {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", msg);
        r.add("data", new JsonObject());
        StandInServer.sendJson(ex, 200, r);
    }

    private static byte[] captchaPng(String code) throws IOException {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(code, 18, 29);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
