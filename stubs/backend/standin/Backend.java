/*
 * Stand-in for the SDK's backend (a game's server, not rebuilt): a plain HTTP server on this
 * machine that answers the SdkApi endpoints the SDK's jobs call, in the envelope the SDK reads,
 * {"code":200,"msg":"ok","data":...}, from the data file stubs/backend/games.json. It serves game
 * packages and subpackages as the CDN does, and takes a game's uploads at /upload.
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
import java.io.File;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Backend {
    /**
     * What a route answers with: the envelope's data (an Integer is its "status" instead), or a
     * Fail for an error code and message. Routes are keyed by the path after /api/v7/, or by the
     * whole path for one outside it.
     */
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
            String mobile = mobile(str(d, "mobile"));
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
            out.addProperty("code", token());
            user.addProperty("login_code", out.get("code").getAsString());
            return out;
        });
        routes.put("blacklist/index", (p, d) -> {
            JsonObject out = new JsonObject();
            out.add("version", store.getAsJsonObject("blacklist").get("version"));
            out.addProperty("url", url() + "/blacklist.json");
            return out;
        });
        routes.put("wxuser/userinfo", (p, d) -> {
            JsonObject user = userBy("login_code", str(d, "code"));
            JsonObject out = new JsonObject();
            for (String key : new String[]{"mem_id", "mobile", "nickname", "portrait"}) {
                out.add(key, user.get(key));
            }
            return out;
        });
        routes.put("/api/sns/jscode2session", (p, d) -> {
            JsonObject user = userBy("login_code", str(d, "js_code"));
            user.addProperty("session_key", token());
            JsonObject out = new JsonObject();
            out.add("session_key", user.get("session_key"));
            return out;
        });
        routes.put("wxlogin/checkSession", (p, d) -> {
            try {
                userBy("session_key", str(d, "user_token"));
                return 1;
            } catch (Fail f) {
                return 0;
            }
        });
        routes.put("mgc/award_candy", (p, d) -> {
            JsonObject user = userByToken(str(d, "user_token"));
            user.addProperty("tt_property", String.valueOf(user.get("tt_property").getAsInt() + d.get("amount").getAsInt()));
            return null;
        });
        routes.put("charge/groups", (p, d) -> {
            JsonArray banners = new JsonArray();
            for (JsonElement b : store.getAsJsonArray("banners")) {
                // a banner that opens a game carries that game's fields
                JsonObject banner = b.getAsJsonObject().has("gameid") ? game(str(b.getAsJsonObject(), "gameid")) : new JsonObject();
                for (Map.Entry<String, JsonElement> e : b.getAsJsonObject().entrySet()) {
                    banner.add(e.getKey(), e.getValue());
                }
                banners.add(banner);
            }
            JsonArray groups = new JsonArray();
            for (JsonElement c : store.getAsJsonArray("categories")) {
                groups.add(category(c.getAsJsonObject(), 0, 8));
            }
            JsonObject out = new JsonObject();
            out.add("banners", banners);
            out.add("games", groups);
            return out;
        });
        routes.put("charge/more", (p, d) -> {
            for (JsonElement c : store.getAsJsonArray("categories")) {
                if (c.getAsJsonObject().get("id").getAsString().equals(str(d, "type_id"))) {
                    int offset = d.get("offset").getAsInt();
                    return category(c.getAsJsonObject(), d.get("page").getAsInt() * offset, offset);
                }
            }
            throw new Fail(404, "no category " + str(d, "type_id"));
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

    /** A category with the number of its games, and those from index from on, at most max. */
    JsonObject category(JsonObject category, int from, int max) {
        final String id = category.get("id").getAsString();
        JsonArray games = games(g -> id.equals(g.get("type_id").getAsString()));
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(games.size(), from + max); i++) {
            list.add(games.get(i));
        }
        JsonObject out = category.deepCopy();
        out.addProperty("count", games.size());
        out.add("gameList", list);
        return out;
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
        return userBy("user_token", token);
    }

    /** The user whose field holds the value: a token, login code or session key it was given. */
    JsonObject userBy(String field, String value) throws Fail {
        for (JsonElement u : store.getAsJsonArray("users")) {
            JsonElement t = u.getAsJsonObject().get(field);
            if (value != null && t != null && value.equals(t.getAsString())) {
                return u.getAsJsonObject();
            }
        }
        throw new Fail(401, "not logged in");
    }

    /** Logs the phone's user in with a new token, making the user on first login. */
    JsonObject login(String mobile) throws Fail {
        mobile(mobile);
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
        user.addProperty("user_token", token());
        return user;
    }

    /** The phone number, refused unless it is a mobile number. */
    static String mobile(String mobile) throws Fail {
        if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
            throw new Fail(400, "bad mobile");
        }
        return mobile;
    }

    /** A new random token, code or session key. */
    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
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
        if (path.equals("/upload") && type != null && type.startsWith("multipart/form-data")) {
            send(ex, 200, form(type, body).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/subpackages/") && path.endsWith(".zip")) {
            String[] idAndName = path.substring("/subpackages/".length(), path.length() - ".zip".length()).split("/");
            sendSubpackage(ex, idAndName[0], idAndName[idAndName.length - 1]);
            return;
        }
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
        Route route = raw.containsKey(path) ? raw.get(path) : routes.get(path.startsWith(API) ? path.substring(API.length()) : path);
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
                if (answer instanceof Integer) {
                    envelope.addProperty("status", (Integer) answer);
                } else {
                    envelope.add("data", answer instanceof JsonElement ? (JsonElement) answer : new Gson().toJsonTree(answer));
                }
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

    /**
     * A game's subpackage, at <base>/<game id>/<name>.zip: the files of stubs/backend/subpackage/<name>
     * under the folder <name>.
     */
    private void sendSubpackage(HttpExchange ex, String id, String name) throws IOException {
        File dir = new File("stubs/backend/subpackage", name);
        File[] files = dir.listFiles();
        try {
            game(id);
        } catch (Fail f) {
            files = null;
        }
        if (files == null || name.contains("..")) {
            send(ex, 404, new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(name + "/" + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
        }
        send(ex, 200, bytes.toByteArray());
    }

    /**
     * What an upload brought, as the reply: {"fields": {name: value}, "files": {name: {"filename", "size"}}}.
     */
    private static JsonObject form(String type, byte[] body) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        JsonObject fields = new JsonObject();
        JsonObject files = new JsonObject();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            String head = split < 0 ? "" : part.substring(0, split);
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                JsonObject f = new JsonObject();
                f.addProperty("filename", file.group(1));
                f.addProperty("size", content.length);
                files.add(name.group(1), f);
            } else {
                fields.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        JsonObject out = new JsonObject();
        out.add("fields", fields);
        out.add("files", files);
        return out;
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
