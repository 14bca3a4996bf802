// Stand-in for the SDK's platform servers (account, common, billing, push, content) and the
// country lookup: one HTTP server on 127.0.0.1 that keeps its state in memory. Every answer is
// {"status":1,"result":{...}} or {"status":0,"error":{"errorCode":..,"errorType":..}}.
// Each area of the SDK registers its paths from its own *Routes class.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer {
    /** One received request: its method, path, query and form parameters, and headers. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, List<String>> headers;

        Call(String method, String path, Map<String, String> params, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        public String header(String key) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (header.getKey() != null && header.getKey().equalsIgnoreCase(key) && !header.getValue().isEmpty()) {
                    return header.getValue().get(0);
                }
            }
            return "";
        }
    }

    public interface Route {
        JSONObject handle(Call call) throws Exception;
    }

    /**
     * Users by user key, shared by the areas: each record holds at least "userkey", "jdid" (the
     * device id of its login) and "services" (the login types linked to it).
     */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();

    private final HttpServer mServer;
    private final Map<String, Route> mRoutes = new ConcurrentHashMap<>();

    public PlatformServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::serve);
        CommonRoutes.register(this);
        AccountRoutes.register(this);
        StoreRoutes.register(this);
        TrackerRoutes.register(this);
        PushRoutes.register(this);
        BillingRoutes.register(this);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The branch URL the game passes to the SDK to learn its service URLs. */
    public String branchUrl() {
        return baseUrl() + "/branch";
    }

    public void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    public static JSONObject ok(JSONObject result) throws Exception {
        return new JSONObject().put("status", 1).put("result", result);
    }

    public static JSONObject fail(int errorCode, String errorType) throws Exception {
        return new JSONObject().put("status", 0)
                .put("error", new JSONObject().put("errorCode", errorCode).put("errorType", errorType));
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject answer;
        int httpCode = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            String body = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/json") && !body.isEmpty()) {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, String.valueOf(json.get(key)));
                }
            } else {
                parse(body, params);
            }
            Route route = mRoutes.get(path);
            if (route == null) {
                httpCode = 404;
                answer = fail(-404, "NOT_FOUND " + path);
            } else {
                answer = route.handle(new Call(exchange.getRequestMethod(), path, params, exchange.getRequestHeaders()));
            }
        } catch (Exception e) {
            httpCode = 500;
            try {
                answer = fail(-500, e.toString());
            } catch (Exception impossible) {
                answer = new JSONObject();
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(httpCode, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }
}
