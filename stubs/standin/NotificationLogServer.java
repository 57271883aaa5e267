// Stand-in for the maker's notification log server (HTTP), which the app reaches at the address
// stored in RESTfulData/notification {ip, port}: answers the notification logs from the records it is
// given. Its sensor-log URL /smartsenselog is only CheckInternetConnections' reachability probe, which
// reads no more than the status: it answers 200 with an empty list, as it holds no sensor logs.
// Written from this project's callers (TabFragment, CheckInternetConnections); started by the run or
// test that needs it.
package standin;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationLogServer {

    private final int pageSize;
    private final Map<String, List<String>> logs = new HashMap<>();
    private HttpServer server;

    /** A server that returns pageSize records per page (count=0 is the newest page). */
    public NotificationLogServer(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Adds a record of the given type for the user; the newest record comes first. */
    public synchronized void add(String uid, String notificationType, String notificationMessage) {
        logs.computeIfAbsent(uid + "/" + notificationType, k -> new ArrayList<>()).add(0, notificationMessage);
    }

    /** Starts on 127.0.0.1 at a free port and returns that port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/deft/notification/logs", this::logs);
        server.createContext("/smartsenselog", exchange -> send(exchange, 200, "[]"));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void logs(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
            }
        }
        int page = Integer.parseInt(query.get("count"));
        JSONArray out = new JSONArray();
        synchronized (this) {
            List<String> list = logs.getOrDefault(query.get("uid") + "/" + query.get("notificationType"), new ArrayList<>());
            for (int i = page * pageSize; i >= 0 && i < list.size() && i < (page + 1) * pageSize; i++) {
                try {
                    out.put(new JSONObject().put("notificationMessage", list.get(i)));
                } catch (org.json.JSONException e) {
                    throw new IOException(e);
                }
            }
        }
        send(exchange, 200, out.toString());
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
