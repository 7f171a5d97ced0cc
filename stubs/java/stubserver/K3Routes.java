/*
 * Stands in for the K3 game backend that ttzclib (the K3 lobby) talks to: /Api/Ajax/..., /Api/User/...,
 * /api/ajax/show_user_coin, /api/game/..., /Api/Extension/... . Data comes from stubs/data/k3/
 * (system property stubserver.k3 names another folder); "{host}" in it becomes this server's
 * address as the request reached it. Each user is known by the "sid" the app sends (form field or
 * query) and gets a K3 account: an avatar and a credit per chess/card platform; its balance is that of the
 * lottery stand-in's user the sid belongs to (one login, one account). The version check serves version.json
 * until a test calls publishRelease(...). Answers
 * are {"code":200,"msg":..,"data":..}; 401 means no user.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class K3Routes {
    public static final String DATA_PROPERTY = "stubserver.k3";

    private static final Gson GSON = new Gson();

    /** A user's K3 account. */
    static class Account {
        String thumb = "";
        final Map<String, BigDecimal> platformCoins = new HashMap<String, BigDecimal>();
        final List<Map<String, String>> bets = new ArrayList<Map<String, String>>();
    }

    private final File dir;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    private int orders;
    /** The last bet taken, for tests. */
    private static Map<String, String> lastBet;
    /** The release a test published, served by /Api/Ajax/version over version.json's; a new server has none. */
    private static volatile JsonObject release;

    private K3Routes(File dir) {
        this.dir = dir;
    }

    /** Registers the K3 routes on the server. */
    public static void register(StandInServer server) {
        release = null;
        final K3Routes k3 = new K3Routes(new File(System.getProperty(DATA_PROPERTY, "stubs/data/k3")));
        String[] prefixes = {"/Api/", "/api/ajax/", "/api/game/", "/game/"};
        for (String prefix : prefixes) {
            server.route(prefix, new StandInServer.Handler() {
                @Override
                public void handle(HttpExchange ex, String path) throws IOException {
                    k3.handle(ex, path);
                }
            });
        }
    }

    // ---- dispatch ----

    private synchronized void handle(HttpExchange ex, String path) throws IOException {
        byte[] body = readBytes(ex.getRequestBody());
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = contentType.startsWith("application/x-www-form-urlencoded")
                ? StandInServer.parseQuery(new String(body, StandardCharsets.UTF_8)) : new HashMap<String, String>();
        Map<String, String> query = StandInServer.parseQuery(ex.getRequestURI().getRawQuery());
        String sid = form.containsKey("sid") ? form.get("sid") : query.get("sid");
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");

        if (path.equals("/Api/Ajax/index")) {
            ok(ex, data("home.json", host));
        } else if (path.equals("/Api/Ajax/version")) {
            JsonObject version = data("version.json", host).getAsJsonObject();
            if (release != null) {
                for (Map.Entry<String, JsonElement> e : release.entrySet()) {
                    version.add(e.getKey(), e.getValue());
                }
            }
            ok(ex, version);
        } else if (path.equals("/Api/Ajax/lines")) {
            lines(ex);
        } else if (path.startsWith("/Api/Ajax/discount/") || path.startsWith("/game/")) {
            page(ex, path);
        } else if (path.equals("/Api/Ajax/lottery_bet")) {
            menu(ex, form.get("type"), host);
        } else if (path.equals("/Api/Ajax/lottery_time")) {
            ok(ex, round(form.get("type")));
        } else if (path.startsWith("/Api/Upload/")) {
            avatar(ex, path);
        } else {
            Account account = sid == null || sid.isEmpty() ? null : account(sid);
            if (account == null) {
                fail(ex, 401, "请先登录");
            } else if (path.equals("/Api/User/message")) {
                ok(ex, data("messages.json", host));
            } else if (path.equals("/Api/User/updateUser")) {
                updateUser(ex, account, sid, contentType, body, host);
            } else if (path.equals("/Api/Ajax/bet_request")) {
                bet(ex, account, sid, form);
            } else if (path.equals("/api/ajax/show_user_coin")) {
                platformCoins(ex, account, host);
            } else if (path.equals("/api/game/up_coin") || path.equals("/api/game/down_coin")) {
                moveCoin(ex, account, sid, form, path.endsWith("up_coin"));
            } else if (path.equals("/api/game/game_url")) {
                ok(ex, GSON.toJsonTree(host + "/game/" + form.get("id") + ".html"));
            } else if (path.equals("/api/game/logout")) {
                ok(ex, null);
            } else if (path.equals("/Api/Extension/member")) {
                members(ex, form.get("type"), host);
            } else if (path.equals("/Api/Extension/betting")) {
                JsonObject all = data("betting.json", host).getAsJsonObject();
                ok(ex, all.has(String.valueOf(form.get("type"))) ? all.get(form.get("type")) : new JsonArray());
            } else {
                StandInServer.sendError(ex, 404, "not found: " + path);
            }
        }
    }

    // ---- handlers ----

    /** Two lines, both this server: one by its address, one by name. */
    private void lines(HttpExchange ex) throws IOException {
        int port = ex.getLocalAddress().getPort();
        JsonObject links = new JsonObject();
        links.add("def", lineList("线路1", "http://127.0.0.1:" + port));
        links.add("line", lineList("线路2", "http://localhost:" + port));
        StandInServer.sendJson(ex, 200, links);
    }

    private static JsonArray lineList(String name, String url) {
        JsonObject link = new JsonObject();
        link.addProperty("name", name);
        link.addProperty("url", url);
        JsonArray list = new JsonArray();
        list.add(link);
        return list;
    }

    /** A small HTML page: a game or a discount detail. */
    private void page(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        String html = "<html><body><h3>" + name + "</h3></body></html>";
        StandInServer.sendBytes(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The play menu of a type (menus.json, "default" for types it lacks) and the lotteries to switch to. */
    private void menu(HttpExchange ex, String type, String host) throws IOException {
        JsonObject menus = data("menus.json", host).getAsJsonObject();
        JsonObject result = new JsonObject();
        result.add("menu", menus.has(String.valueOf(type)) ? menus.get(type) : menus.get("default"));
        JsonArray lotteries = new JsonArray();
        for (JsonElement e : data("home.json", host).getAsJsonObject().getAsJsonArray("lottery")) {
            JsonObject l = new JsonObject();
            l.add("id", e.getAsJsonObject().get("id"));
            l.add("type", e.getAsJsonObject().get("type"));
            l.add("title", e.getAsJsonObject().get("title"));
            lotteries.add(l);
        }
        JsonObject group = new JsonObject();
        group.addProperty("title", "全部彩种");
        group.add("data", lotteries);
        JsonArray game = new JsonArray();
        game.add(group);
        result.add("game", game);
        ok(ex, result);
    }

    /** The round on sale from the clock: rounds of "roundSeconds" from midnight; the last draw is three dice. */
    private JsonObject round(String type) throws IOException {
        int seconds = data("config.json", "").getAsJsonObject().get("roundSeconds").getAsInt();
        long now = System.currentTimeMillis();
        Date day = new Date(now);
        long midnight;
        try {
            midnight = new SimpleDateFormat("yyyyMMdd").parse(new SimpleDateFormat("yyyyMMdd").format(day)).getTime();
        } catch (java.text.ParseException e) {
            throw new IOException(e);
        }
        long index = (now - midnight) / 1000 / seconds + 1;
        String prefix = new SimpleDateFormat("yyyyMMdd").format(day);
        String last = prefix + String.format("%04d", index - 1);
        Random dice = new Random((type + last).hashCode());
        JsonObject round = new JsonObject();
        round.addProperty("issue", prefix + String.format("%04d", index));
        round.addProperty("time", (int) (seconds - (now - midnight) / 1000 % seconds));
        round.addProperty("last_issue", last);
        round.addProperty("last_number", (dice.nextInt(6) + 1) + "," + (dice.nextInt(6) + 1) + "," + (dice.nextInt(6) + 1));
        return round;
    }

    /** The user's info: balance and avatar; a multipart "thumb" part becomes the new avatar. */
    private void updateUser(HttpExchange ex, Account account, String sid, String contentType, byte[] body, String host) throws IOException {
        if (contentType.startsWith("multipart/form-data")) {
            byte[] picture = part(body, contentType.substring(contentType.indexOf("boundary=") + 9), "thumb");
            if (picture == null) {
                fail(ex, 400, "没有图片");
                return;
            }
            String name = Integer.toHexString(sid.hashCode()) + "_" + (avatars.size() + 1) + ".png";
            avatars.put(name, picture);
            account.thumb = host + "/Api/Upload/" + name;
        }
        JsonObject user = new JsonObject();
        user.addProperty("coin", balance(sid));
        user.addProperty("thumb", account.thumb);
        ok(ex, user);
    }

    private void avatar(HttpExchange ex, String path) throws IOException {
        byte[] picture = avatars.get(path.substring("/Api/Upload/".length()));
        if (picture == null) {
            StandInServer.sendError(ex, 404, "not found: " + path);
        } else {
            StandInServer.sendBytes(ex, 200, "image/png", picture);
        }
    }

    /** A bet: "bet" on each of the comma-separated picks of "number", paid from the balance. */
    private void bet(HttpExchange ex, Account account, String sid, Map<String, String> form) throws IOException {
        String number = form.get("number");
        BigDecimal amount;
        try {
            amount = new BigDecimal(form.get("bet"));
        } catch (RuntimeException e) {
            fail(ex, 400, "金额不正确");
            return;
        }
        if (number == null || number.isEmpty() || amount.signum() <= 0) {
            fail(ex, 400, "请选择投注项并输入金额");
            return;
        }
        BigDecimal total = amount.multiply(new BigDecimal(number.split(",").length));
        if (total.compareTo(balance(sid)) > 0) {
            fail(ex, 402, "余额不足");
            return;
        }
        LotteryRoutes.addSessionBalance(sid, -total.floatValue());
        Map<String, String> bet = new LinkedHashMap<String, String>();
        bet.put("order", "K3" + (++orders));
        bet.put("id", form.get("id"));
        bet.put("number", number);
        bet.put("bet", form.get("bet"));
        account.bets.add(bet);
        lastBet = bet;
        JsonObject result = new JsonObject();
        result.addProperty("order", bet.get("order"));
        result.addProperty("coin", balance(sid));
        ok(ex, result);
    }

    private void platformCoins(HttpExchange ex, Account account, String host) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : data("platforms.json", host).getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("id", p.get("id"));
            row.add("title", p.get("title"));
            row.add("pic", p.get("pic"));
            row.addProperty("coin", coin(account, p.get("id").getAsString()));
            list.add(row);
        }
        ok(ex, list);
    }

    /** Moves "coin" from the balance to platform "game_id" (up) or back (down). */
    private void moveCoin(HttpExchange ex, Account account, String sid, Map<String, String> form, boolean up) throws IOException {
        String platform = form.get("game_id");
        BigDecimal amount;
        try {
            amount = new BigDecimal(form.get("coin"));
        } catch (RuntimeException e) {
            fail(ex, 400, "额度不正确");
            return;
        }
        if (platform == null || amount.signum() <= 0) {
            fail(ex, 400, "额度不正确");
            return;
        }
        BigDecimal from = up ? balance(sid) : coin(account, platform);
        if (amount.compareTo(from) > 0) {
            fail(ex, 402, up ? "余额不足" : "游戏额度不足");
            return;
        }
        BigDecimal delta = up ? amount : amount.negate();
        LotteryRoutes.addSessionBalance(sid, -delta.floatValue());
        account.platformCoins.put(platform, coin(account, platform).add(delta));
        ok(ex, GSON.toJsonTree(up ? "上分成功" : "下分成功"));
    }

    /** Members: type 1 the direct ones ("direct": true), type 2 all of them. */
    private void members(HttpExchange ex, String type, String host) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : data("members.json", host).getAsJsonArray()) {
            if ("2".equals(type) || e.getAsJsonObject().get("direct").getAsBoolean()) {
                list.add(e);
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        ok(ex, result);
    }

    /** Publishes a release for the update check, as the back office does; served until the next server starts. */
    public static void publishRelease(int versionCode, String versionName, String androidDownload) {
        JsonObject published = new JsonObject();
        published.addProperty("versionCode", versionCode);
        published.addProperty("versionName", versionName);
        published.addProperty("android_download", androidDownload);
        release = published;
    }

    /** The last bet any user placed: order, id, number, bet. */
    public static Map<String, String> lastBet() {
        return lastBet;
    }

    // ---- helpers ----

    /** The K3 account of a session the lottery stand-in knows, else null. */
    private Account account(String sid) {
        if (LotteryRoutes.sessionBalance(sid) == null) {
            return null;
        }
        Account account = accounts.get(sid);
        if (account == null) {
            account = new Account();
            accounts.put(sid, account);
        }
        return account;
    }

    private static BigDecimal balance(String sid) {
        return new BigDecimal(Float.toString(LotteryRoutes.sessionBalance(sid)));
    }

    private static BigDecimal coin(Account account, String platform) {
        BigDecimal coin = account.platformCoins.get(platform);
        return coin == null ? BigDecimal.ZERO : coin;
    }

    private JsonElement data(String file, String host) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, file).toPath()), StandardCharsets.UTF_8);
        return GSON.fromJson(text.replace("{host}", host), JsonElement.class);
    }

    private static void ok(HttpExchange ex, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.addProperty("msg", "OK");
        body.add("data", data);
        StandInServer.sendJson(ex, 200, body);
    }

    private static void fail(HttpExchange ex, int code, String msg) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        StandInServer.sendJson(ex, 200, body);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The content of the multipart part named name, or null. */
    static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
