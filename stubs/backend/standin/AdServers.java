/*
 * Stand-in for the ad servers the SDK asks for ads (AdView and Yike; ad services are not rebuilt),
 * and for the backend's ad endpoints: the ad policy (ads/getinfo), the default video
 * (getdefaultvideo), AdView ads through the backend (ad/getads) and the ad show and click reports
 * (ssp/adshowreport, ssp/adclickreport). It answers from the data file stubs/backend/ads.json; the
 * ad servers answer in their own shapes, without the backend's envelope. The ads' media and
 * trackers stand on this machine under /ads/: an image is a plain block of one colour, made here;
 * a tracker, or a video (Robolectric's media player stands in for playback), answers empty.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class AdServers {
    /** Where the AdView ad server stands on this machine (the SDK's AdViewAds.adViewUrl). */
    static final String ADVIEW = "/adview/openRequest.do";
    /** Where the ads' media and trackers stand; ads.json names them by path. */
    static final String MEDIA = "/ads/";
    private final Backend backend;
    private final JsonObject ads;

    AdServers(Backend backend) throws IOException {
        this.backend = backend;
        ads = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/ads.json")),
                StandardCharsets.UTF_8).replace("\"" + MEDIA, "\"" + backend.url() + MEDIA)).getAsJsonObject();
    }

    /** Adds the backend's ad endpoints to its routes, and the ad servers by full path to raw. */
    void routes(Map<String, Backend.Route> routes, Map<String, Backend.Route> raw) {
        routes.put("ads/getinfo", (p, d) -> policies());
        routes.put("getdefaultvideo", (p, d) -> ads.get("default_video"));
        routes.put("ssp/adshowreport", (p, d) -> null);
        routes.put("ssp/adclickreport", (p, d) -> null);
        raw.put(ADVIEW, (p, d) -> adview(p.get("pt"), p.get("posId")));
        raw.put(Backend.API + "ad/getads", (p, d) -> adview(p.get("pt"), null));
        for (JsonObject slot : yikeSlots()) {
            raw.put(slot.get("url").getAsString(), (p, d) -> yike(d));
        }
    }

    /** The policy, with the Yike server's address on this machine. */
    private JsonArray policies() {
        JsonArray out = ads.getAsJsonArray("policies").deepCopy();
        for (JsonElement policy : out) {
            for (JsonElement slot : policy.getAsJsonObject().getAsJsonArray("ads")) {
                JsonObject s = slot.getAsJsonObject();
                if (s.has("url")) {
                    s.addProperty("url", backend.url() + s.get("url").getAsString());
                }
            }
        }
        return out;
    }

    /** AdView: the ads of the asked type (pt) for the slot (any slot when posId is null); res 0 when none. */
    private JsonObject adview(String pt, String posId) {
        JsonArray found = new JsonArray();
        for (JsonElement ad : ads.getAsJsonArray("adview")) {
            JsonObject a = ad.getAsJsonObject();
            if (a.get("pt").getAsString().equals(pt) && (posId == null || posId.equals(Backend.str(a, "posId")))) {
                found.add(a);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("res", found.size() > 0 ? 1 : 0);
        out.addProperty("mg", found.size() > 0 ? "ok" : "no ad");
        out.add("ad", found);
        return out;
    }

    private List<JsonObject> yikeSlots() {
        List<JsonObject> slots = new ArrayList<>();
        for (JsonElement policy : ads.getAsJsonArray("policies")) {
            if ("yike".equals(Backend.str(policy.getAsJsonObject(), "name"))) {
                for (JsonElement slot : policy.getAsJsonObject().getAsJsonArray("ads")) {
                    slots.add(slot.getAsJsonObject());
                }
            }
        }
        return slots;
    }

    /**
     * Yike: the ads of the slot whose id starts the requestId and whose token signs it (auth is the
     * upper-case MD5 of requestId + token); code 1 when none.
     */
    private JsonObject yike(JsonObject request) {
        String requestId = Backend.str(request, "requestId");
        JsonObject out = new JsonObject();
        for (JsonObject slot : yikeSlots()) {
            String posId = slot.get("posId").getAsString();
            if (requestId != null && requestId.startsWith(posId) && ads.getAsJsonObject("yike").has(posId)
                    && md5(requestId + slot.get("token").getAsString()).equals(Backend.str(request, "auth"))) {
                out.addProperty("code", 0);
                out.add("data", ads.getAsJsonObject("yike").get(posId));
                return out;
            }
        }
        out.addProperty("code", 1);
        out.addProperty("msg", "no ad");
        return out;
    }

    /** An ad's image (a PNG, in a colour that its name picks), or nothing for any other path. */
    static byte[] media(String path) throws IOException {
        if (!path.endsWith(".png")) {
            return new byte[0];
        }
        BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 50; y++) {
                image.setRGB(x, y, path.hashCode());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
