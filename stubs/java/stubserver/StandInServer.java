/*
 * Stand-in for the remote servers the app talks to, run locally for tests and manual starts.
 * Currently it stands in for:
 *  - the fashion content API (http://api.liwushuo.com/v2/columns/{N}?limit=L&offset=O),
 *    serving posts from stubs/data/columns.json with real limit/offset paging;
 *  - the image hosts (banner pictures, cover_image_url): any GET path ending in
 *    .jpg/.jpeg/.png/.webp gets a small generated placeholder PNG.
 * The app reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so
 * requests carry absolute URIs; routing uses only the path of the URI.
 * More routes can be added with route(prefix, handler).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** Handles one request; path is the decoded path of the request URI (no host, no query). */
    public interface Handler {
        void handle(HttpExchange ex, String path) throws IOException;
    }

    /** System property naming the columns data file; default is stubs/data/columns.json. */
    public static final String COLUMNS_PROPERTY = "stubserver.columns";
    public static final String DEFAULT_COLUMNS_FILE = "stubs/data/columns.json";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static byte[] placeholderPng;

    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject columns;

    private StandInServer(int port) throws IOException {
        columns = loadColumns();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
        route("/v2/columns/", new Handler() {
            @Override
            public void handle(HttpExchange ex, String path) throws IOException {
                columnPosts(ex, path);
            }
        });
        K3Routes.register(this);
        LotteryRoutes.register(this);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Registers a handler for paths starting with pathPrefix; the longest matching prefix wins. */
    public synchronized void route(String pathPrefix, Handler handler) {
        routes.put(pathPrefix, handler);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null || path.isEmpty()) {
                path = "/";
            }
            Handler best = null;
            int bestLen = -1;
            synchronized (this) {
                for (Map.Entry<String, Handler> e : routes.entrySet()) {
                    if (path.startsWith(e.getKey()) && e.getKey().length() > bestLen) {
                        best = e.getValue();
                        bestLen = e.getKey().length();
                    }
                }
            }
            if (best != null) {
                best.handle(ex, path);
            } else if ("GET".equals(ex.getRequestMethod()) && isImagePath(path)) {
                // Every image path gets the same 64x64 grey PNG, sent as image/png even for .jpg
                // or .webp names, where a real image host returns the stored picture in its own
                // format.
                sendBytes(ex, 200, "image/png", placeholderPng());
            } else {
                sendError(ex, 404, "not found: " + path);
            }
        } catch (Exception e) {
            try {
                sendError(ex, 500, String.valueOf(e));
            } catch (IOException ignored) {
                // response already started
            }
        } finally {
            ex.close();
        }
    }

    // ---- content API ----

    private void columnPosts(HttpExchange ex, String path) throws IOException {
        if (!"GET".equals(ex.getRequestMethod())) {
            sendError(ex, 405, "method not allowed");
            return;
        }
        String column = path.substring("/v2/columns/".length());
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        int limit;
        int offset;
        try {
            limit = Math.max(0, Integer.parseInt(orDefault(q.get("limit"), "20")));
            offset = Math.max(0, Integer.parseInt(orDefault(q.get("offset"), "0")));
        } catch (NumberFormatException e) {
            sendError(ex, 400, "limit and offset must be integers");
            return;
        }
        JsonArray all = columns.has(column) ? columns.getAsJsonArray(column) : new JsonArray();
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && i < (long) offset + limit; i++) {
            page.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("posts", page);
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.add("data", data);
        body.addProperty("message", "OK");
        sendJson(ex, 200, body);
    }

    private static JsonObject loadColumns() throws IOException {
        String file = System.getProperty(COLUMNS_PROPERTY, DEFAULT_COLUMNS_FILE);
        InputStream in;
        if (new File(file).isFile()) {
            in = new FileInputStream(file);
        } else {
            in = StandInServer.class.getResourceAsStream("/columns.json");
            if (in == null) {
                throw new IOException("columns data not found: " + file + " (nor /columns.json on classpath)");
            }
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, JsonObject.class);
        }
    }

    // ---- images ----

    private static boolean isImagePath(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".webp");
    }

    private static synchronized byte[] placeholderPng() throws IOException {
        if (placeholderPng == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xCCCCCC));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            placeholderPng = out.toByteArray();
        }
        return placeholderPng;
    }

    // ---- helpers for handlers ----

    /** Parses "a=1&b=x%20y" (query string or url-encoded form body) into a map; null gives empty. */
    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    /** Reads the request body as an application/x-www-form-urlencoded form. */
    public static Map<String, String> readForm(HttpExchange ex) throws IOException {
        return parseQuery(readBody(ex));
    }

    /** Reads the whole request body as UTF-8 text. */
    public static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Writes body (a Gson JsonElement, Map, bean, ...) as JSON with the given status. */
    public static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        sendBytes(ex, status, "application/json; charset=utf-8",
                GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static void sendError(HttpExchange ex, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", status);
        body.addProperty("message", message);
        sendJson(ex, status, body);
    }

    public static void sendBytes(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String orDefault(String v, String def) {
        return v == null || v.isEmpty() ? def : v;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer s = start(port);
        System.out.println("StandInServer listening on 127.0.0.1:" + s.port());
    }
}
