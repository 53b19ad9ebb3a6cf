/* Stand-in for the product's own servers (push data, parents-centre API, community API, login report
 * and the APK files the push data names), which can't be had here: one small HTTP server on
 * 127.0.0.1 answering from files in a data folder. Purchases are unpaid unless markPaid is called. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductServer {

    private final HttpServer server;
    private final File dataDir;
    private final Set<String> paidUids = Collections.synchronizedSet(new HashSet<String>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private ProductServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Starts a server on a free port of 127.0.0.1 answering from dataDir. */
    public static ProductServer start(File dataDir) throws IOException {
        ProductServer productServer = new ProductServer(dataDir);
        productServer.server.start();
        return productServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** From now on itemcheck and pay_check answer that this uid has paid. */
    public void markPaid(String uid) {
        paidUids.add(uid);
    }

    /** Every request seen so far, as "GET /path?query" or "POST /path body". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(method)) {
            requests.add("POST " + path + " " + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        } else {
            requests.add(method + " " + path + (query == null ? "" : "?" + query));
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("itemcheck")) {
            send(exchange, 200, "application/json", json("isBuy", query));
        } else if (name.equals("pay_check")) {
            send(exchange, 200, "application/json", json("isPaySuccess", query));
        } else if (!name.isEmpty() && new File(dataDir, name).isFile()) {
            sendFile(exchange, Files.readAllBytes(new File(dataDir, name).toPath()));
        } else if (!name.isEmpty() && new File(dataDir, name + ".json").isFile()) {
            send(exchange, 200, "application/json", Files.readAllBytes(new File(dataDir, name + ".json").toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {"key":1} when the query's uid is marked paid, else {"key":0}. */
    private byte[] json(String key, String query) {
        String uid = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("uid=")) {
                    uid = pair.substring(4);
                }
            }
        }
        int paid = uid != null && paidUids.contains(uid) ? 1 : 0;
        return ("{\"" + key + "\":" + paid + "}").getBytes(StandardCharsets.UTF_8);
    }

    /** Serves the file's bytes, from the offset of a "Range: bytes=N-" header when there is one. */
    private void sendFile(HttpExchange exchange, byte[] bytes) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : -1;
        if (from < 0 || from >= bytes.length) {
            // No range, or one past the end: the whole file.
            send(exchange, 200, "application/octet-stream", bytes);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(bytes, from, bytes.length));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
