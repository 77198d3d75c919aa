// Stand-in for the campaign API, OAuth, radar-report and geocoding servers of the app: one small
// HTTP server on the loopback address that answers the routes the app calls, from the data files
// under standin/ on the class path.
package org.brivotia.standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiStandIn {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    // The app's sr_api_key, sr_api_user and sr_api_pw, required by the two app log endpoints.
    private static final String APP_KEY = "app-key";
    private static final String APP_BASIC = "Basic " + Base64.getEncoder()
            .encodeToString("app:app-secret".getBytes(StandardCharsets.UTF_8));

    private static final Pattern KMBOOK = Pattern.compile("/api/v1/kmbook/(\\d+)(/add|/edit/(\\d+)|/delete/(\\d+))?");

    private Oauth oauth;
    private Kmbook kmbook;
    private Geo geo;
    private final List<Map<String, String>> logCalls = new ArrayList<>();

    private ApiStandIn() {
        reset();
    }

    /** Binds 127.0.0.1:port and serves on a daemon thread for the life of the JVM. */
    public static ApiStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiStandIn standIn = new ApiStandIn();
        server.createContext("/", standIn::handle);
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return standIn;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        start(port);
        System.out.println("API stand-in listening on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Reloads the data files and forgets all tokens, book changes and log calls. */
    public synchronized void reset() {
        oauth = new Oauth(load("users.json"));
        kmbook = new Kmbook(load("kmbook.json"));
        geo = new Geo(load("radar.json"), load("addresses.json"));
        logCalls.clear();
    }

    /** The accepted app log calls in order: "path" plus the form fields that were sent. */
    public synchronized List<Map<String, String>> logCalls() {
        return new ArrayList<>(logCalls);
    }

    public synchronized int entryCount(int userId) {
        return kmbook.entries(userId).size();
    }

    private static JsonElement load(String name) {
        try (InputStream in = ApiStandIn.class.getResourceAsStream("/standin/" + name)) {
            if (in == null) throw new IllegalStateException("standin/" + name + " is not on the class path");
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (RuntimeException e) {
            reply = Reply.error(400, String.valueOf(e.getMessage()));
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        Headers headers = exchange.getRequestHeaders();
        switch (method + " " + path) {
            case "POST /auth/oauth/access_token":
                return oauth.token(form(exchange));
            case "GET /api/v1/oauth/uinfo": {
                Integer userId = oauth.userOf(headers.getFirst("Authorization"));
                return userId == null ? Reply.error(401, "invalid bearer token") : Reply.json(200, oauth.uinfo(userId));
            }
            case "GET /api/v1/app/track_secret_activation":
                return appLog(headers, path, Collections.emptyMap());
            case "POST /api/v1/app/log_error":
                return appLog(headers, path, form(exchange));
            case "GET /radar/api/v1/location":
                return geo.reports(query);
            case "GET /radar/geocode/search":
                return geo.search(query);
            case "GET /radar/geocode/reverse":
                return geo.reverse(query);
            default:
                Matcher m = KMBOOK.matcher(path);
                return m.matches() ? kmbook(exchange, method, m) : Reply.error(404, "no route " + method + " " + path);
        }
    }

    private Reply kmbook(HttpExchange exchange, String method, Matcher m) throws IOException {
        int userId = Integer.parseInt(m.group(1));
        Integer bearer = oauth.userOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (bearer == null || bearer != userId) return Reply.error(401, "invalid bearer token for user " + userId);
        String action = m.group(2) == null ? "" : m.group(2).replaceAll("/\\d+$", "");
        switch (method + " " + action) {
            case "GET ":
                JsonObject list = new JsonObject();
                list.add("entries", GSON.toJsonTree(kmbook.entries(userId)));
                return Reply.json(200, list);
            case "POST /add":
                return kmbook.add(userId, form(exchange));
            case "POST /edit":
                return kmbook.edit(userId, Integer.parseInt(m.group(3)), form(exchange));
            case "GET /delete":
                return kmbook.delete(userId, Integer.parseInt(m.group(4)));
            default:
                return Reply.error(404, "no route " + method + " " + m.group());
        }
    }

    private Reply appLog(Headers headers, String path, Map<String, String> fields) {
        if (!APP_KEY.equals(headers.getFirst("Api-Key"))
                || !APP_BASIC.equals(headers.getFirst("Authorization"))
                || !APP_BASIC.equals(headers.getFirst("AuthorizationApp"))) {
            return Reply.error(401, "app credentials required");
        }
        Map<String, String> call = new LinkedHashMap<>();
        call.put("path", path);
        call.putAll(fields);
        logCalls.add(call);
        return Reply.json(200, new JsonObject());
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return decode(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Decodes "a=1&b=x%20y" (query string or form body). */
    private static Map<String, String> decode(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    /** Status, content type and body of one answer. */
    static final class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object body) {
            return new Reply(status, "application/json", GSON.toJson(body));
        }

        static Reply text(int status, String body) {
            return new Reply(status, "text/plain", body);
        }

        static Reply error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("error", message);
            return json(status, error);
        }
    }
}
