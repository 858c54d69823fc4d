// Stand-in for the game's server (login.php) and the SDK server, on loopback, JDK only. Settings
// come from stubs/server/server.properties, or the file that -Dserver.config names; start() points
// the app's mafianoir.gameHost and melbelia.sdkHost settings at it. Accounts and orders live in
// memory. Every SDK request is added to log.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Serves every path through one handler. login.php answers with a JSON array, paths under /sdk/
 * answer with a code, msg and optional data object, and /pay returns a small HTML page. Call start
 * before anything reads the host settings. Calling stop before start fails, because http is still
 * null.
 */
public class StandInServer {

    public final Properties settings = new Properties();
    /**
     * Each entry holds the action, the sorted parameters without device, and the answer's msg, for
     * example "role {appId=a, userId=100001} -> ok".
     */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final String knownAppId;
    private final String knownAppKey;
    /**
     * Users are keyed by their userId string. Orders are keyed by orderId and hold the full
     * parameter map of the last order or paypage call for that id.
     */
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private HttpServer http;
    private String base;

    public StandInServer() throws IOException {
        // A relative path resolves against the working directory, and a missing file throws
        // IOException. appId and appKey should be present, because sdk compares them on every
        // call.
        try (Reader reader = new FileReader(System.getProperty("server.config", "stubs/server/server.properties"))) {
            settings.load(reader);
        }
        knownAppId = settings.getProperty("appId");
        knownAppKey = settings.getProperty("appKey");
    }

    public void start() throws IOException {
        // Port 0 lets the system pick a free port, and the socket is bound to loopback only. A
        // backlog of 0 selects the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        // Both hosts get the same base, so game and SDK requests from this JVM reach this one
        // server.
        System.setProperty("mafianoir.gameHost", base);
        System.setProperty("melbelia.sdkHost", base);
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Being synchronized, requests run one at a time, so the users and orders maps and the guest
     * id derived from users.size() stay consistent.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        // The body is parsed after the query, so a body value replaces a query value with the same
        // name.
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int status = 200;
        String reply;
        try {
            if (path.equals("/games/mafianoir/login.php")) {
                // On a match the reply is [0, "", gameUrl, appId, appKey]; a wrong or missing
                // packagename gives [1, "unknown package"].
                reply = settings.getProperty("packageName").equals(params.get("packagename"))
                        ? new JSONArray().put(0).put("").put(settings.getProperty("gameUrl"))
                        .put(settings.getProperty("appId")).put(settings.getProperty("appKey")).toString()
                        : new JSONArray().put(1).put("unknown package").toString();
            } else if (path.startsWith("/sdk/")) {
                // Removing device before the sdk call keeps it out of both the stored orders and
                // the log.
                params.remove("device");
                // substring(5) strips "/sdk/", so "/sdk/autologin" becomes the action "autologin".
                JSONObject answer = sdk(path.substring(5), params);
                log.add(path.substring(5) + " " + new TreeMap<>(params) + " -> " + answer.optString("msg"));
                reply = answer.toString();
            } else if (path.equals("/pay")) {
                reply = "<html><body>Pay order " + params.get("orderId") + " by type " + params.get("payType") + "</body></html>";
            } else {
                status = 404;
                reply = "not found";
            }
        } catch (JSONException e) {
            // Only JSON errors are turned into a 500 reply carrying the exception text.
            status = 500;
            reply = e.toString();
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, not the character count.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject sdk(String action, Map<String, String> p) throws JSONException {
        // Because && binds tighter than ||, appId must match for every action, while appKey is
        // checked only for init.
        if (!knownAppId.equals(p.get("appId")) || action.equals("init") && !knownAppKey.equals(p.get("appKey"))) {
            return answer(1, "unknown app", null);
        }
        // Both are looked up before the switch and are null when the id is missing or unknown.
        JSONObject user = users.get(p.get("userId"));
        JSONObject order = orders.get(p.get("orderId"));
        switch (action) {
            case "init":
                JSONArray payTypes = new JSONArray();
                // The setting is read as comma-separated integers with blank entries skipped, so
                // "1, 3,,5" becomes [1,3,5].
                for (String type : settings.getProperty("fuQianList").split(",")) {
                    if (!type.trim().isEmpty()) {
                        payTypes.put(Integer.parseInt(type.trim()));
                    }
                }
                return answer(0, "ok", new JSONObject().put("fuQianList", payTypes)
                        .put("storeStatus", number("storeStatus")).put("tpOpen", number("tpOpen"))
                        .put("assativeOpen", number("assativeOpen")).put("supportMail", settings.getProperty("supportMail")));
            case "guest":
                // Ids count up from 100001 as the map grows: the first guest is 100001
                // (guest100001), the next is 100002.
                String id = String.valueOf(100001 + users.size());
                user = new JSONObject().put("userId", id).put("loginName", "guest" + id);
                users.put(id, user);
                // renew changes the stored user object, so the token returned here is the one
                // autologin checks later.
                return answer(0, "ok", renew(user));
            case "autologin":
                // The token must match the latest one issued. A successful login issues a new
                // token, which invalidates the old one.
                if (user == null || !user.optString("token").equals(p.get("token"))) {
                    return answer(1, "invalid token", null);
                }
                return answer(0, "ok", renew(user));
            case "role":
                if (user == null) {
                    return answer(1, "unknown user", null);
                }
                return answer(0, "ok", null);
            case "order":
            case "paypage":
                if (user == null || p.get("orderId").isEmpty()) {
                    return answer(1, "unknown user or order", null);
                }
                // An order counts as paid once confirm has stored a token on it. Resending order
                // or paypage for an unpaid id replaces its stored parameters.
                if (order != null && order.has("token")) {
                    return answer(1, "order already paid", null);
                }
                // The whole parameter map is kept, so confirm later reads googleGoodsId, goodsId,
                // amount and currency from what this request sent.
                orders.put(p.get("orderId"), new JSONObject(p));
                // order returns no data, while paypage returns a url such as base +
                // "/pay?orderId=A1&payType=2".
                return answer(0, "ok", action.equals("order") ? null
                        : new JSONObject().put("url", base + "/pay?orderId=" + p.get("orderId") + "&payType=" + p.get("payType")));
            case "confirm":
                // productId must equal the googleGoodsId that was sent with the order.
                if (order == null || !order.optString("googleGoodsId").equals(p.get("productId"))) {
                    return answer(1, "no such order for this product", null);
                }
                if (order.has("token")) {
                    return answer(1, "order already confirmed", null);
                }
                // The stored token blocks any later confirm, order or paypage for this order.
                order.put("token", p.get("token"));
                return answer(0, "ok", new JSONObject().put("orderId", p.get("orderId")).put("goodsId", order.optString("goodsId"))
                        .put("amount", order.optString("amount")).put("currency", order.optString("currency")));
            default:
                return answer(1, "unknown action", null);
        }
    }

    private JSONObject renew(JSONObject user) throws JSONException {
        // tokenExpire is now plus tokenDays, in epoch seconds, as a string; tokenDays 30 adds
        // 2,592,000 seconds.
        long days = number("tokenDays");
        return user.put("token", UUID.randomUUID().toString())
                .put("tokenExpire", String.valueOf(Instant.now().plus(Duration.ofDays(days)).getEpochSecond()));
    }

    private int number(String key) {
        // The setting must exist and hold an integer; surrounding spaces are trimmed.
        return Integer.parseInt(settings.getProperty(key).trim());
    }

    private static JSONObject answer(int code, String msg, JSONObject data) throws JSONException {
        // putOpt skips a null data value, so failure answers carry only code and msg.
        return new JSONObject().put("code", code).put("msg", msg).putOpt("data", data);
    }

    /**
     * A pair without '=' maps to "", a later duplicate key overwrites an earlier one, and '+'
     * decodes to a space. For example, "a=1&b&a=x+y" gives {a="x y", b=""}.
     */
    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
