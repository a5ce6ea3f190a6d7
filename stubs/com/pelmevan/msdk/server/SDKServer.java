/*
 * Stand-in for the SDK's own server, which can't be had here: a small HTTP server on 127.0.0.1 at the
 * port of the settings' URL. It verifies a channel login token (/verifytoken) and makes orders (/order),
 * answering {"state":1,...} or {"state":0,"code":...,"msg":...} computed from the request.
 * Run alone: main reads the URL from src/main/AndroidManifest.xml.
 */
package com.pelmevan.msdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SDKServer {
    private static final String MERCHANT_ID = "900086000000001";
    private static final String MERCHANT_NAME = "YXM Game Studio";

    private final HttpServer server;
    private final String notifyUrl;

    /** Listens at the port of url, any URL of the SDK server from the settings. */
    public SDKServer(String url) throws IOException {
        URI uri = URI.create(url);
        notifyUrl = "http://127.0.0.1:" + uri.getPort() + "/notify";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext("/verifytoken", exchange -> answer(exchange, () -> verifyToken(form(exchange))));
        server.createContext("/order", exchange -> answer(exchange, () -> order(form(exchange))));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONObject verifyToken(Map<String, String> request) throws JSONException {
        String playerId = request.get("ptoken");
        if (request.get("pid") == null || request.get("gid") == null) {
            return refuse(101, "pid or gid missing");
        }
        if (playerId == null) {
            return refuse(102, "ptoken missing");
        }
        JSONObject pdata;
        try {
            pdata = new JSONObject(request.getOrDefault("pdata", ""));
        } catch (JSONException e) {
            return refuse(103, "pdata invalid");
        }
        if (!playerId.equals(pdata.optString("playerId")) || pdata.optString("playerSSignEncode").isEmpty()) {
            return refuse(103, "pdata invalid");
        }
        String account = request.get("gid") + ":" + playerId;
        JSONObject user = new JSONObject()
                .put("uid", UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString())
                .put("uname", "hw_" + playerId)
                .put("token", UUID.randomUUID().toString());
        return new JSONObject().put("state", 1).put("data", user.toString());
    }

    private JSONObject order(Map<String, String> request) throws JSONException {
        if (request.get("pid") == null || request.get("gid") == null) {
            return refuse(101, "pid or gid missing");
        }
        if (request.get("productname") == null) {
            return refuse(104, "productname missing");
        }
        double price;
        try {
            price = Double.parseDouble(request.getOrDefault("price", ""));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (!(price > 0)) {
            return refuse(105, "price must be positive");
        }
        JSONObject data = new JSONObject()
                .put("productname", request.get("productname"))
                .put("productdescription", request.getOrDefault("productdescription", ""))
                .put("userid", MERCHANT_ID)
                .put("username", MERCHANT_NAME)
                .put("notifyurl", notifyUrl)
                .put("extReserved", request.getOrDefault("ext", ""));
        return new JSONObject().put("state", 1).put("moid", UUID.randomUUID().toString()).put("data", data.toString());
    }

    private static JSONObject refuse(int code, String msg) throws JSONException {
        return new JSONObject().put("state", 0).put("code", code).put("msg", msg);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private interface Answer {
        JSONObject get() throws IOException, JSONException;
    }

    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        byte[] body;
        try {
            body = answer.get().toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        NodeList metaData = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("meta-data");
        for (int i = 0; i < metaData.getLength(); i++) {
            Element item = (Element) metaData.item(i);
            if ("YXM_URL".equals(item.getAttribute("android:name"))) {
                new SDKServer(item.getAttribute("android:value"));
                System.out.println("SDK server stand-in listening at " + item.getAttribute("android:value"));
            }
        }
    }
}
