// Stand-in for the servers the SDKs talk to: velrilio's strategy and bid server, and the game's ad-log server.
// One in-process HTTP server (JDK com.sun.net.httpserver) bound to 127.0.0.1 on a free port, answering from the
// JSON config it is started with: { "<placement id>": { "load_timeout": ..., "strategies": [ {..., "bid_price": ...} ] } }.
package com.velrilio.sdk.stub;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubAdServer {

    public static final String AD_LOG_PATH = "/gamesdk/adlog";

    private final HttpServer server;
    private final JSONObject config;
    private final List<JSONObject> adLogs = new CopyOnWriteArrayList<>();

    private StubAdServer(JSONObject config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/strategy", this::strategy);
        route("/bid", this::bid);
        route(AD_LOG_PATH, log -> {
            if (!log.has("sign") || !log.remove("sign").equals(md5(log.toString()))) {
                return null;
            }
            adLogs.add(log);
            return new JSONObject().put("signed", true);
        });
        server.start();
    }

    private interface Route {
        /**
         * @return the answer, or null to refuse the request
         */
        JSONObject answer(JSONObject request) throws Exception;
    }

    private void route(String path, Route route) {
        server.createContext(path, exchange -> {
            JSONObject answer;
            try (InputStream in = exchange.getRequestBody()) {
                answer = route.answer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                answer = null;
            }
            byte[] bytes = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer != null ? 200 : 403, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    public static StubAdServer start(JSONObject config) throws IOException {
        return new StubAdServer(config);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * @return the ad logs received with a valid sign, without the sign
     */
    public List<JSONObject> getAdLogs() {
        return adLogs;
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject strategy(JSONObject request) throws Exception {
        JSONObject entry = config.optJSONObject(request.optString("placement_id"));
        if (entry == null) {
            return new JSONObject().put("code", 404).put("message", "unknown placement " + request.optString("placement_id"));
        }
        return new JSONObject(entry.toString()).put("code", 0);
    }

    private JSONObject bid(JSONObject request) throws Exception {
        JSONObject entry = config.optJSONObject(request.optString("placement_id"));
        JSONArray strategies = entry != null ? entry.optJSONArray("strategies") : null;
        JSONObject tokens = request.optJSONObject("tokens");
        for (int i = 0; strategies != null && tokens != null && tokens.length() > 0 && i < strategies.length(); i++) {
            JSONObject strategy = strategies.getJSONObject(i);
            if (strategy.optInt("channel_id") == request.optInt("channel_id")
                    && strategy.optString("placement_id").equals(request.optString("network_placement_id"))) {
                int price = strategy.optInt("bid_price");
                return new JSONObject().put("ecpm", price)
                        .put("response_str", "bid:" + strategy.optString("placement_id") + ":" + price + ":" + tokens);
            }
        }
        return new JSONObject().put("ecpm", 0);
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}
