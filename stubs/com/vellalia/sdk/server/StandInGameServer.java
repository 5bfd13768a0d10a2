/*
 * Stands in for the SDK's game server (stubs/, not the real service): an in-process HTTP server
 * bound to 127.0.0.1 only, answering the SDK's v1/v2 API paths from state kept in memory, for the
 * tests and the example game.
 */
package com.vellalia.sdk.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain calls: {@code /api/v1.index/token} and {@code /api/v2.index/config}. Every other path is
 * an encrypted call: the headers are checked against the app secret, the body is decrypted, and
 * the reply's data is encrypted with the request's key and sign. Every reply is HTTP 200 with a
 * JSON body {status, message[, data, sign]}, unless a test asks for malformed replies.
 */
public class StandInGameServer {

    private static final String API = "/api/";

    private final String appSecret;
    private String replySecret;
    private HttpServer server;
    private int counter;
    private String configKey;
    private String configXmlKey;
    private JSONObject params;
    private int redeemOpen;
    private boolean malformedReplies;
    private final Map<String, JSONArray> codes = new HashMap<>();
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, JSONObject> saves = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();

    /** A refused call: answered with this status and message only. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** @param appSecret the app secret the client signs with; replies are signed with it too. */
    public StandInGameServer(String appSecret) {
        this.appSecret = appSecret;
        this.replySecret = appSecret;
    }

    /** What v2.index/config answers; until set, config answers a non-200 status. */
    public synchronized StandInGameServer setConfigKeys(String key, String xmlKey) {
        configKey = key;
        configXmlKey = xmlKey;
        return this;
    }

    /** What v2.index/params answers; until set, params answers an empty JSON array. */
    public synchronized StandInGameServer setParams(String param, String information, String email, String qq)
            throws Exception {
        params = new JSONObject().put("param", param).put("information", information)
                .put("email", email).put("qq", qq);
        return this;
    }

    /** A code that Code/sub accepts (any number of times), answering {content}. */
    public synchronized StandInGameServer addRedeemCode(String code, JSONArray content) {
        codes.put(code, content);
        return this;
    }

    /** The is_open value that Code/checkOpen answers (0 until set). */
    public synchronized StandInGameServer setRedeemOpen(int isOpen) {
        redeemOpen = isOpen;
        return this;
    }

    /** Test hook: signs encrypted replies with another secret, so the client's sign check fails. */
    public synchronized StandInGameServer setReplySecret(String secret) {
        replySecret = secret;
        return this;
    }

    /** Test hook: while true, every call is answered with a body that is not JSON. */
    public synchronized StandInGameServer setMalformedReplies(boolean malformed) {
        malformedReplies = malformed;
        return this;
    }

    /** Starts on 127.0.0.1 at the port given (0 = any free port). */
    public StandInGameServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(null);
        server.start();
        return this;
    }

    /** "http://127.0.0.1:PORT". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops at once, without waiting for exchanges in progress. */
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Bodies received on a path ("/api/v2.user/saveFile" or "v2.user/saveFile"), oldest first. */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> list = received.get(path.startsWith("/") ? path : API + path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** A copy of the order's current fields (order_id, user_id, product_id, amount, state...), or null. */
    public synchronized JSONObject order(String orderId) throws Exception {
        JSONObject o = orders.get(orderId);
        return o == null ? null : new JSONObject(o.toString());
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            reply = dispatch(ex);
        } catch (Fail f) {
            reply = failure(f.status, f.getMessage());
        } catch (Throwable t) {
            reply = failure(500, String.valueOf(t.getMessage()));
        }
        try (OutputStream out = ex.getResponseBody()) {
            byte[] bytes;
            synchronized (this) {
                bytes = (malformedReplies ? "not json" : reply.toString()).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            out.write(bytes);
        } finally {
            ex.close();
        }
    }

    private JSONObject dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!"POST".equals(ex.getRequestMethod())) {
            throw new Fail(405, "method not allowed");
        }
        if (path.equals(API + "v1.index/token") || path.equals(API + "v2.index/config")) {
            JSONObject req = new JSONObject(body.isEmpty() ? "{}" : body);
            return success(plain(path, req));
        }
        if (!path.startsWith(API + "v2.")) {
            throw new Fail(404, "unknown path " + path);
        }
        Headers h = ex.getRequestHeaders();
        String key = header(h, "X-LEYO-KEY");
        String sign = header(h, "X-LEYO-SIGN");
        String expected = hmac(appSecret, key + header(h, "X-LEYO-NONCE") + header(h, "X-LEYO-TIMESTAMP"));
        if (!expected.equals(sign)) {
            throw new Fail(401, "sign error");
        }
        byte[] clear = aes(Cipher.DECRYPT_MODE, key, sign, Base64.getDecoder().decode(body));
        JSONObject req = new JSONObject(new String(clear, StandardCharsets.UTF_8));
        Object data = encrypted(path, req);
        String enc = Base64.getEncoder().encodeToString(
                aes(Cipher.ENCRYPT_MODE, key, sign, data.toString().getBytes(StandardCharsets.UTF_8)));
        String secret;
        synchronized (this) {
            secret = replySecret;
        }
        return success(enc).put("sign", hmac(secret, key + enc));
    }

    private synchronized Object plain(String path, JSONObject req) throws Exception {
        record(path, req);
        if (path.endsWith("/config")) {
            if (configKey == null) {
                throw new Fail(404, "no config keys set");
            }
            return new JSONObject().put("key", configKey).put("xml_key", configXmlKey);
        }
        String uid = req.optString("uid");
        if (uid.isEmpty()) {
            throw new Fail(400, "uid missing");
        }
        String userId = users.get(uid);
        if (userId == null) {
            userId = "u" + (++counter);
            users.put(uid, userId);
        }
        return new JSONObject().put("token", UUID.randomUUID().toString()).put("userid", userId).put("is_ban", 0);
    }

    private synchronized Object encrypted(String path, JSONObject req) throws Exception {
        record(path, req);
        String userId = req.optString("user_id");
        if (!users.containsValue(userId)) {
            throw new Fail(403, "unknown user_id");
        }
        JSONObject reply = new JSONObject();
        switch (path.substring(API.length())) {
            case "v2.index/params":
                return params == null ? new JSONArray() : params;
            case "v2.user/saveFile": {
                long now = System.currentTimeMillis() / 1000;
                saves.put(userId, new JSONObject().put("data", req.optString("data"))
                        .put("ver", req.optString("ver")).put("last_time", now));
                return reply.put("last_time", now);
            }
            case "v2.user/getFile": {
                JSONObject save = saves.get(userId);
                if (save == null) {
                    throw new Fail(404, "no save for " + userId);
                }
                return save;
            }
            case "v2.user/logout":
                saves.remove(userId);
                return reply;
            case "v2.index/online":
            case "v2.user/ads":
            case "v2.user/purchase":
            case "v2.user/custom_event":
                return reply;
            case "v2.payment/createOrder": {
                String orderId = "o" + (++counter);
                orders.put(orderId, new JSONObject().put("order_id", orderId).put("user_id", userId)
                        .put("product_id", req.optString("product_id"))
                        .put("amount", req.optDouble("amount", 0)).put("state", "created"));
                return reply.put("order_id", orderId);
            }
            case "v2.payment/verifyOrder": {
                JSONObject order = userOrder(req, userId);
                String productId;
                try {
                    productId = new JSONObject(req.optString("data_json")).optString("productId");
                } catch (Exception e) {
                    throw new Fail(400, "data_json is not JSON");
                }
                if (!productId.equals(order.getString("product_id"))) {
                    throw new Fail(400, "productId does not match the order");
                }
                if (!"consumed".equals(order.getString("state"))) {
                    order.put("state", "verified");
                }
                return reply.put("state", 1).put("order_id", order.getString("order_id"))
                        .put("pay_amount", order.getDouble("amount")).put("is_test", 0);
            }
            case "v2.payment/cost": {
                JSONObject order = userOrder(req, userId);
                if (!"verified".equals(order.getString("state"))) {
                    throw new Fail(409, "order is " + order.getString("state") + ", not verified");
                }
                order.put("state", "consumed");
                return reply;
            }
            case "v2.payment/failOrder":
                userOrder(req, userId).put("state", "failed").put("status", req.opt("status"))
                        .put("fail_msg", req.opt("fail_msg"));
                return reply;
            case "v2.payment/queryOrder": {
                JSONArray list = new JSONArray();
                for (JSONObject o : orders.values()) {
                    if (o.getString("user_id").equals(userId) && "verified".equals(o.getString("state"))) {
                        list.put(new JSONObject().put("order_id", o.getString("order_id"))
                                .put("product_id", o.getString("product_id")).put("amount", o.getDouble("amount")));
                    }
                }
                return list;
            }
            case "v2.Code/sub": {
                JSONArray content = codes.get(req.optString("code"));
                if (content == null) {
                    throw new Fail(404, "unknown redeem code");
                }
                return reply.put("content", content);
            }
            case "v2.Code/checkOpen":
                return reply.put("is_open", redeemOpen);
            default:
                throw new Fail(404, "unknown path " + path);
        }
    }

    private JSONObject userOrder(JSONObject req, String userId) throws Exception {
        JSONObject order = orders.get(req.optString("order_id"));
        if (order == null || !order.getString("user_id").equals(userId)) {
            throw new Fail(404, "order not found");
        }
        return order;
    }

    private void record(String path, JSONObject req) {
        received.computeIfAbsent(path, p -> new ArrayList<>()).add(req);
    }

    private static JSONObject success(Object data) throws Exception {
        return new JSONObject().put("status", 200).put("message", "success").put("data", data);
    }

    private static JSONObject failure(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String header(Headers h, String name) {
        String v = h.getFirst(name);
        return v == null ? "" : URLDecoder.decode(v, StandardCharsets.UTF_8);
    }

    private static String hmac(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] aes(int mode, String key, String sign, byte[] input) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(sign.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
        return c.doFinal(input);
    }
}
