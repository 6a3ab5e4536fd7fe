// Stand-in for the game's web server: the gcard JSON API (credentials, sessions, transactions)
// and its plain pages, served on the JDK's built-in HTTP server. Runnable alone.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** A small local game server for the app's API calls and pages. */
public class GameServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final int requestedPort;
    private final Set<String> tokens = new HashSet<>();
    private final Set<String> sessions = new HashSet<>();
    private final Set<String> openTransactions = new HashSet<>();
    private HttpServer server;

    /** A server on the given port; 0 picks any free port. */
    public GameServer(int port) {
        if (port < 0 || port > 65535) {
            throw new IllegalArgumentException("bad port: " + port);
        }
        this.requestedPort = port;
    }

    public static void main(String[] args) throws IOException {
        GameServer s = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("Game server on " + s.getBaseUrl());
    }

    /** Binds 127.0.0.1 and starts serving. */
    public synchronized void start() throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Stops serving; the lock is let go first, as a request in hand may wait for it. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public synchronized int getPort() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=utf-8", "Method not allowed");
                return;
            }
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            switch (ex.getRequestURI().getPath()) {
                case "/_gcard_api_temporary_credential":
                    json(ex, "{\"success\":true,\"token\":" + quote(remember(tokens)) + "}");
                    break;
                case "/_gcard_api_create_session":
                    createSession(ex, q);
                    break;
                case "/_gcard_api_create_transaction":
                    createTransaction(ex, q);
                    break;
                case "/_gcard_api_close_transaction":
                    closeTransaction(ex, q);
                    break;
                case "/_gcard_top":
                    page(ex, "Top");
                    break;
                case "/_gcard_my_room":
                    page(ex, "My Room");
                    break;
                case "/_gcard_guest_register_input":
                    page(ex, "Guest Registration");
                    break;
                default:
                    send(ex, 404, "text/plain; charset=utf-8", "Not found");
            }
        } finally {
            ex.close();
        }
    }

    private void createSession(HttpExchange ex, Map<String, String> q) throws IOException {
        String token = q.getOrDefault("token", "");
        String verifier = q.getOrDefault("verifier", "");
        boolean known;
        synchronized (this) {
            known = !verifier.isEmpty() && tokens.remove(token);
        }
        if (!known) {
            json(ex, failure(401, verifier.isEmpty() ? "verifier is required" : "unknown token"));
            return;
        }
        json(ex, "{\"success\":true,\"sessionId\":" + quote(remember(sessions)) + "}");
    }

    private void createTransaction(HttpExchange ex, Map<String, String> q) throws IOException {
        String itemId = q.getOrDefault("item_id", "");
        String qty = q.getOrDefault("qty", "");
        if (itemId.isEmpty()) {
            json(ex, failure(400, "item_id is required"));
        } else if (!isPositiveWholeNumber(qty)) {
            json(ex, failure(400, "qty must be a positive whole number"));
        } else {
            json(ex, "{\"success\":true,\"transactionId\":" + quote(remember(openTransactions)) + "}");
        }
    }

    private void closeTransaction(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = q.getOrDefault("transactionId", "");
        boolean closed;
        synchronized (this) {
            closed = openTransactions.remove(id);
        }
        json(ex, closed ? "{\"success\":true,\"transactionId\":" + quote(id) + "}"
                : failure(404, "unknown transaction"));
    }

    private static boolean isPositiveWholeNumber(String s) {
        if (!s.matches("[0-9]{1,9}")) {
            return false;
        }
        return Integer.parseInt(s) > 0;
    }

    private synchronized String remember(Set<String> set) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        set.add(sb.toString());
        return sb.toString();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // a badly encoded pair is skipped
            }
        }
        return map;
    }

    private static String failure(int code, String message) {
        return "{\"success\":false,\"errorCode\":" + code + ",\"errorMessage\":" + quote(message) + "}";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void page(HttpExchange ex, String name) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + name + "</title></head><body><h1>" + name + "</h1></body></html>");
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
