/*
 * Stand-in for the SDK's backend (a game's server, not rebuilt): a plain HTTP server on this
 * machine that answers the SdkApi endpoints the SDK's jobs call, in the envelope the SDK reads,
 * {"code":200,"msg":"ok","data":...}, from the data file stubs/backend/games.json.
 * Start it with: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.Backend [-Dbackend.port=8080]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Backend {
    /** What a route answers with: the envelope's data, or a Fail for an error code and message. */
    interface Route {
        Object answer(Map<String, String> params, JsonObject data) throws Fail;
    }

    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static final String API = "/api/v7/";
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    /** Routes by full path whose answers go out as they are, without the envelope (the ad servers). */
    private final Map<String, Route> raw = new HashMap<>();
    final JsonObject store;
    /** The path and data of each request, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The last SMS code sent to each phone, until a login uses it (SMS delivery is a device). */
    public final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());

    public static void main(String[] args) throws IOException {
        Backend backend = start(Integer.getInteger("backend.port", 8080));
        System.out.println("backend stand-in at " + backend.url());
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    Backend(int port) throws IOException {
        store = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/games.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        routes();
        new AdServers(this).routes(routes, raw);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void routes() {
        routes.put("game/gameInfo", (p, d) -> game(str(d, "game_id")));
        routes.put("like/games", (p, d) -> games(g -> !String.valueOf(g.get("id").getAsInt()).equals(str(d, "game_id"))));
        routes.put("like/singlegame", (p, d) -> games(g -> g.get("is_keynote").getAsInt() == 1));
        routes.put("mgc/property", (p, d) -> {
            JsonObject user = userByToken(p.get("user_token"));
            JsonObject out = new JsonObject();
            out.add("tt_property", user.get("tt_property"));
            return out;
        });
        routes.put("minigame/verification", (p, d) -> userByToken(str(d, "user_token")));
        routes.put("minigame/synchro", (p, d) -> {
            JsonObject user = userByToken(str(d, "user_token"));
            if (!user.get("mobile").getAsString().equals(str(d, "mobile"))) {
                throw new Fail(403, "token and mobile do not match");
            }
            return user;
        });
        routes.put("user/synchroAccount", (p, d) -> login(str(d, "mobile")));
        routes.put("sms/send", (p, d) -> {
            String mobile = str(d, "mobile");
            if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
                throw new Fail(400, "bad mobile");
            }
            codes.put(mobile, String.format("%06d", (int) (Math.random() * 1000000)));
            return null;
        });
        routes.put("user/loginMgcByMobile", (p, d) -> {
            String mobile = str(d, "mobile");
            String sent = codes.get(mobile);
            if (sent == null || !sent.equals(str(d, "smscode"))) {
                throw new Fail(403, "wrong sms code");
            }
            codes.remove(mobile);
            return login(mobile);
        });
        // Fast login: the saved account is the mobile with the token it last logged in with.
        routes.put("user/loginMgc", (p, d) -> {
            JsonObject user = userByToken(str(d, "password"));
            if (!user.get("mobile").getAsString().equals(str(d, "username"))) {
                throw new Fail(403, "wrong username or password");
            }
            return user;
        });
        routes.put("wxlogin/sendcode", (p, d) -> {
            JsonObject user = userByToken(str(d, "user_token"));
            JsonObject out = new JsonObject();
            out.addProperty("code", UUID.randomUUID().toString().replace("-", ""));
            user.addProperty("login_code", out.get("code").getAsString());
            return out;
        });
        routes.put("blacklist/index", (p, d) -> {
            JsonObject out = new JsonObject();
            out.add("version", store.getAsJsonObject("blacklist").get("version"));
            out.addProperty("url", url() + "/blacklist.json");
            return out;
        });
        for (String report : new String[]{"exPlatform/deviceInfo", "exPlatform/click", "exPlatform/exchange", "exPlatform/more_click"}) {
            routes.put(report, (p, d) -> null);
        }
    }

    JsonObject game(String id) throws Fail {
        for (JsonElement g : store.getAsJsonArray("games")) {
            if (String.valueOf(g.getAsJsonObject().get("id").getAsInt()).equals(id)) {
                return withUrls(g.getAsJsonObject());
            }
        }
        throw new Fail(404, "no game " + id);
    }

    interface GameFilter {
        boolean test(JsonObject game);
    }

    JsonArray games(GameFilter filter) {
        JsonArray out = new JsonArray();
        for (JsonElement g : store.getAsJsonArray("games")) {
            if (filter.test(g.getAsJsonObject())) {
                out.add(withUrls(g.getAsJsonObject()));
            }
        }
        return out;
    }

    /** A game as the SDK sees it: its package URL on this server. */
    private JsonObject withUrls(JsonObject game) {
        JsonObject copy = game.deepCopy();
        String pkg = copy.get("packageurl").getAsString();
        if (pkg.startsWith("/")) {
            copy.addProperty("packageurl", url() + pkg);
        }
        return copy;
    }

    JsonObject userByToken(String token) throws Fail {
        for (JsonElement u : store.getAsJsonArray("users")) {
            JsonElement t = u.getAsJsonObject().get("user_token");
            if (token != null && t != null && token.equals(t.getAsString())) {
                return u.getAsJsonObject();
            }
        }
        throw new Fail(401, "not logged in");
    }

    /** Logs the phone's user in with a new token, making the user on first login. */
    JsonObject login(String mobile) throws Fail {
        if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
            throw new Fail(400, "bad mobile");
        }
        JsonObject user = null;
        for (JsonElement u : store.getAsJsonArray("users")) {
            if (mobile.equals(u.getAsJsonObject().get("mobile").getAsString())) {
                user = u.getAsJsonObject();
            }
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("mem_id", String.valueOf(9001 + store.getAsJsonArray("users").size()));
            user.addProperty("mobile", mobile);
            user.addProperty("nickname", "");
            user.addProperty("portrait", "");
            user.addProperty("agentgame", "default");
            user.addProperty("tt_property", "0");
            store.getAsJsonArray("users").add(user);
        }
        user.addProperty("user_token", UUID.randomUUID().toString().replace("-", ""));
        return user;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        byte[] body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        } else if (type != null && type.startsWith("application/json")) {
            params.put("data", new String(body, StandardCharsets.UTF_8));
        }
        requests.add(path + " " + params.get("data"));
        if (path.startsWith("/packages/") && path.endsWith(".zip")) {
            sendPackage(ex, path.substring("/packages/".length(), path.length() - ".zip".length()));
            return;
        }
        if (path.equals("/blacklist.json")) {
            send(ex, 200, store.get("blacklist").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith(AdServers.MEDIA)) {
            send(ex, 200, AdServers.media(path));
            return;
        }
        if (path.equals("/ip")) {
            sendCity(ex);
            return;
        }
        Route route = raw.containsKey(path) ? raw.get(path) : path.startsWith(API) ? routes.get(path.substring(API.length())) : null;
        if (route == null) {
            send(ex, 404, new byte[0]);
            return;
        }
        JsonObject envelope = new JsonObject();
        JsonElement out = envelope;
        synchronized (this) {
            try {
                String data = params.get("data");
                Object answer = route.answer(params, data == null ? new JsonObject() : JsonParser.parseString(data).getAsJsonObject());
                if (raw.containsKey(path)) {
                    out = (JsonElement) answer;
                }
                envelope.addProperty("code", 200);
                envelope.addProperty("msg", "ok");
                envelope.add("data", answer instanceof JsonElement ? (JsonElement) answer : new Gson().toJsonTree(answer));
            } catch (Fail f) {
                envelope.addProperty("code", f.code);
                envelope.addProperty("msg", f.getMessage());
            }
        }
        send(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A game's package: its game.json and version from the data file, and the entry page that
     * stubs/backend/package holds.
     */
    private void sendPackage(HttpExchange ex, String id) throws IOException {
        JsonObject game;
        try {
            game = game(id);
        } catch (Fail f) {
            send(ex, 404, new byte[0]);
            return;
        }
        JsonObject gameJson = new JsonObject();
        gameJson.add("deviceOrientation", game.get("deviceOrientation"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("game.json"));
            zip.write(gameJson.toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("version"));
            zip.write(game.get("version").getAsString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(Files.readAllBytes(Paths.get("stubs/backend/package/index.html")));
        }
        send(ex, 200, bytes.toByteArray());
    }

    /**
     * An IP-lookup service: the city of the caller's address in the data file's ip_cities, in the
     * form {"code":0,"data":{"city":...}}, or code 1 for an address it doesn't know.
     */
    private void sendCity(HttpExchange ex) throws IOException {
        JsonElement city = store.getAsJsonObject("ip_cities").get(ex.getRemoteAddress().getAddress().getHostAddress());
        JsonObject answer = new JsonObject();
        answer.addProperty("code", city == null ? 1 : 0);
        JsonObject data = new JsonObject();
        data.add("city", city);
        answer.add("data", data);
        send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
