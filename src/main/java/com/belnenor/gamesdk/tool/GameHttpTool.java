/*
 * Sends a string body to a URL in one blocking call and returns the status code with the response
 * text. Any exception, including a null body, is logged and comes back as code -1 with the
 * exception message instead of being thrown. An opened connection is disconnected on every path.
 */
package com.belnenor.gamesdk.tool;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GameHttpTool {

    public static class HttpResult {
        public final int code;
        public final String message;

        public HttpResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * 发送 JSON；连接失败时返回 code -1，不抛出
     */
    public static HttpResult postJson(String url, int timeoutMs, String body, String method, String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The same timeout applies to connecting and to reading separately, so a slow server
            // can take about twice timeoutMs.
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A null or empty token leaves out the Authorization header.
            if (!TextUtils.isEmpty(token)) {
                connection.setRequestProperty("Authorization", token);
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Statuses below 400 read the normal stream and others read the error stream. If that
            // stream is null, the HTTP status text is returned instead.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return new HttpResult(code, in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : connection.getResponseMessage());
            }
        } catch (Exception e) {
            GameSdkLog.getInstance().e("GameHttpTool", "post " + url + " fail: " + e);
            // String.valueOf turns a null exception message into the text "null".
            return new HttpResult(-1, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
