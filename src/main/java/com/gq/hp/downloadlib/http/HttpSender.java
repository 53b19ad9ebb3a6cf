package com.gq.hp.downloadlib.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends GET and form POST requests, each on its own thread. The body or the error goes to the
 * callback on that thread; callers post to the main looper themselves.
 */
public class HttpSender {
    private static final String TAG = "HttpSender";
    private static final int TIMEOUT = 15 * 1000;

    /**
     * System property naming the server that takes the product's https addresses, for example
     * "http://127.0.0.1:5678". Unset, urls go out as written.
     */
    public static final String SERVER_PROPERTY = "downloadlib.server";

    /**
     * With the property set, "https://host/path?query" becomes "<server>/path?query".
     */
    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.equals("") || url == null || !url.startsWith("https://")) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int pathStart = url.indexOf('/', "https://".length());
        return pathStart < 0 ? server : server + url.substring(pathStart);
    }

    public static void doGet(final String url, final IHttpResult callback) {
        // A new thread per request, with no pool and no limit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(url, "GET", null, null, callback);
            }
        }).start();
    }

    public static void doPost(final String url, final Map<String, String> headMap, final Map<String, String> dataMap, final IHttpResult callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(url, "POST", headMap, dataMap, callback);
            }
        }).start();
    }

    private static void send(String url, String method, Map<String, String> headMap, Map<String, String> dataMap, IHttpResult callback) {
        HttpURLConnection conn = null;
        String body;
        int code;
        try {
            conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (headMap != null) {
                for (Map.Entry<String, String> entry : headMap.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (method.equals("POST")) {
                byte[] data = formEncode(dataMap).getBytes("UTF-8");
                // The default is added only when headMap has the exact key "Content-Type"; a key
                // in another case does not count.
                if (headMap == null || !headMap.containsKey("Content-Type")) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            code = conn.getResponseCode();
            // Non-2xx codes go to error without reading the body.
            if (code < 200 || code >= 300) {
                callback.error("http code " + code);
                return;
            }
            body = readAll(conn.getInputStream());
        } catch (Exception e) {
            Log.e(TAG, "request failed: " + e);
            callback.error(String.valueOf(e));
            return;
        } finally {
            // Disconnected before success runs, so the callback never holds the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Outside the try, so an exception thrown by success does not turn into an error call.
        callback.success(body);
    }

    // key1=value1&key2=value2, both sides url-encoded as UTF-8
    private static String formEncode(Map<String, String> dataMap) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (dataMap != null) {
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                // Pairs follow the map's iteration order.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as "key=".
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The body is decoded as UTF-8 whatever charset the response names.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
