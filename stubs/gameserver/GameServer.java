package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's server (with its sign-in and billing parts): a small HTTP server on loopback.
 * It reads the form posts, answers JSON computed from them and keeps what it received, so a run can read it back.
 * Its paths are BaseService's.
 */
public final class GameServer {
    public static final int PORT = 18480;

    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> received = Collections.synchronizedMap(new HashMap<>());
    /** user ids that have given their real name */
    private final List<String> realNamed = Collections.synchronizedList(new ArrayList<>());
    /** device id -> user id: one account per device */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** login token -> user id */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** user id -> bound phone */
    private final Map<String, String> phones = new ConcurrentHashMap<>();
    private int orders;
    /** user names that have logged in once */
    private final List<String> loggedIn = Collections.synchronizedList(new ArrayList<>());

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** @param port 0 for any free port */
    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** the form posts received on a path such as "api/event/trace", oldest first */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        received.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(form);
        int code = 200;
        String body;
        try {
            body = answer(path, form);
            if (body == null) {
                code = 404;
                body = fail("no such path");
            }
        } catch (SecurityException e) {
            code = 403;
            body = fail(e.getMessage());
        } catch (Exception e) {
            code = 400;
            body = fail(String.valueOf(e.getMessage()));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", (path.endsWith(".html") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "api/event/trace": {
                checkSign(form);
                JSONArray events = new JSONArray(form.get("data"));
                return ok().put("count", events.length()).toString();
            }
            case "api/event/heart": {
                checkSign(form);
                boolean named = realNamed.contains(form.get("user_id"));
                JSONObject info = new JSONObject().put("is_sm_pop", named ? 0 : 1)
                        .put("tip", named ? "" : "您尚未实名认证，请尽快完成实名认证");
                return ok().put("info", info).toString();
            }
            case "api/tt/rule": {
                String user = form.get("user_name");
                boolean firstLogin = "2".equals(form.get("type")) && !loggedIn.contains(user);
                if (firstLogin) loggedIn.add(user);
                JSONObject data = new JSONObject().put("report", user == null || user.isEmpty() ? 0 : 1)
                        .put("is_report_reg", firstLogin ? 1 : 0);
                String ext = form.get("ext");
                if (ext != null && ext.startsWith("{") && new JSONObject(ext).has("money"))
                    data.put("ext", new JSONObject().put("money", new JSONObject(ext).getString("money")));
                return ok().put("data", data).toString();
            }
            case "api/tt/success":
                if (!md5("YOUR_SIGN_KEY" + form.get("time")).equals(form.get("sign"))) throw new SecurityException("sign error");
                return ok().toString();
            case "api/user/config": {
                String uid = accounts.get(form.get("device_id"));
                JSONObject data = new JSONObject().put("red_tip", uid == null || !phones.containsKey(uid) ? 1 : 0)
                        .put("SDK_SESSION_SWITCH", false).put("SDK_SESSION_TIME", 60000);
                return ok().put("data", data).toString();
            }
            case "api/user/login": {
                String device = form.get("device_id");
                if (device == null || device.isEmpty()) throw new IllegalArgumentException("device_id required");
                boolean isNew = !accounts.containsKey(device);
                if (isNew) accounts.put(device, String.valueOf(10000 + accounts.size() + 1));
                String uid = accounts.get(device);
                String token = md5(uid + ":" + System.nanoTime());
                tokens.put(token, uid);
                return ok().put("uid", uid).put("uname", "xx" + uid).put("token", token).put("isNew", isNew ? 1 : 0)
                        .put("sm_s", new JSONObject().put("login", realNamed.contains(uid) ? 0 : 1)).toString();
            }
            case "api/pay/order": {
                String uid = user(form);
                Float.parseFloat(form.get("money"));
                String orderId = "XX" + uid + "-" + (++orders);
                return ok().put("order_id", orderId).put("paid", 0).toString();
            }
            case "api/user/bindphone": {
                String uid = user(form);
                if (!String.valueOf(form.get("phone")).matches("1\\d{10}")) return fail("手机号格式不正确");
                phones.put(uid, form.get("phone"));
                return ok().toString();
            }
            case "api/user/realname": {
                String uid = user(form);
                if (!String.valueOf(form.get("real_name")).matches("[\\u4e00-\\u9fa5·]{2,20}")
                        || !String.valueOf(form.get("id_card")).matches("\\d{17}[\\dXx]"))
                    return fail("姓名或身份证号格式不正确");
                realNamed.add(uid);
                return ok().toString();
            }
            case "game/index.html":
                return "<html><head><title>" + form.get("uname") + "</title></head><body></body></html>";
            default:
                return path.startsWith("game/") ? ok().put("path", path).toString() : null;
        }
    }

    /** the user that the token was given to at login */
    private String user(Map<String, String> form) {
        String uid = tokens.get(form.get("token"));
        if (uid == null || !uid.equals(form.get("uid"))) throw new SecurityException("not logged in");
        return uid;
    }

    private static String fail(String msg) {
        return "{\"ret\":0,\"msg\":" + JSONObject.quote(msg) + "}";
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("ret", 1).put("msg", "ok");
    }

    private static void checkSign(Map<String, String> form) {
        String expected = md5("SIGN_SALT#" + form.get("appid") + form.get("time"));
        if (!expected.equals(form.get("sign"))) throw new SecurityException("sign error");
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (query == null || query.isEmpty()) return form;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
