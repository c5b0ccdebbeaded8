/*
 * Stand-in for the app's backend: a small HTTP server on the loopback that answers the REST paths
 * (under /api/) and the GraphQL operations (at /graphql) that the app calls, from the data files in
 * stubs/data and from what earlier requests stored. Each area registers its endpoints in its *Routes
 * class.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {
    public interface Handler {
        Object handle(Request r) throws StubError;
    }

    public static final class StubError extends Exception {
        public final int code;

        public StubError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final class Request {
        public String method, path;
        public Map<String, String> pathParams = new HashMap<>(), query = new HashMap<>(), form = new HashMap<>();
        public JsonObject json = new JsonObject();
        public StubServer server;
        private final Map<String, String> headers = new HashMap<>();

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String param(String name) {
            if (pathParams.containsKey(name)) return pathParams.get(name);
            if (query.containsKey(name)) return query.get(name);
            if (form.containsKey(name)) return form.get(name);
            JsonElement e = json.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int memberId() throws StubError {
            String token = header("access_token");
            if (token == null || token.isEmpty()) token = param("access_token");
            Integer id = token == null ? null : server.sessions.get(token);
            if (id == null) throw new StubError(401, "Unauthorized");
            return id;
        }
    }

    private static final Gson GSON = new Gson();
    private static final String[] ROUTES = {"AuthUserRoutes", "VenueRoutes", "LaunchRoutes", "HomeRoutes",
            "ProfileRoutes", "PresenceRoutes"};

    public final JsonObject data = new JsonObject();
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final List<Object[]> restRoutes = new ArrayList<>();
    private final Map<String, Handler> graphqlRoutes = new HashMap<>();
    private final File dataDir;
    private HttpServer http;

    private StubServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer(new File(System.getProperty("stub.data", "stubs/data")));
        s.reset();
        for (String name : ROUTES) {
            try {
                Class.forName("stubserver." + name).getDeclaredMethod("register", StubServer.class).invoke(null, s);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        return s;
    }

    public synchronized void reset() {
        for (String key : new ArrayList<>(data.keySet())) data.remove(key);
        state.clear();
        sessions.clear();
        File[] files = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IllegalStateException("no data files in " + dataDir.getAbsolutePath());
        Arrays.sort(files);
        for (File f : files) {
            try {
                JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                for (String key : o.keySet()) data.add(key, o.get(key));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public String graphqlUrl() {
        return "http://127.0.0.1:" + port() + "/graphql";
    }

    public void stop() {
        http.stop(0);
    }

    public String openSession(int memberId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, memberId);
        return token;
    }

    public void endSession(String token) {
        if (token != null) sessions.remove(token);
    }

    public void rest(String method, String path, Handler h) {
        restRoutes.add(new Object[]{method, split(path), h});
    }

    public void graphql(String operationName, Handler h) {
        graphqlRoutes.put(operationName, h);
    }

    private static String[] split(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    private void serve(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.server = this;
        r.method = ex.getRequestMethod();
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        parseParams(ex.getRequestURI().getRawQuery(), r.query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.contains("json") && !text.isEmpty()) {
            r.json = JsonParser.parseString(text).getAsJsonObject();
        } else if (type.contains("multipart")) {
            parseMultipart(text, type.substring(type.indexOf("boundary=") + 9), r.form);
        } else {
            parseParams(text, r.form);
        }
        String uri = ex.getRequestURI().getPath();
        int code = 200;
        String out;
        try {
            if (uri.startsWith("/graphql")) {
                String op = r.json.has("operationName") ? r.json.get("operationName").getAsString() : "";
                Handler h = graphqlRoutes.get(op);
                if (h == null) throw new StubError(404, "Unknown operation " + op);
                r.path = op;
                r.json = r.json.has("variables") && r.json.get("variables").isJsonObject()
                        ? r.json.getAsJsonObject("variables") : new JsonObject();
                JsonObject res = new JsonObject();
                res.add("data", GSON.toJsonTree(h.handle(r)));
                out = res.toString();
            } else {
                r.path = uri.replaceFirst("^/api/?", "");
                out = envelope(route(r), 200, "OK");
            }
        } catch (StubError e) {
            code = e.code;
            out = uri.startsWith("/graphql")
                    ? "{\"data\":null,\"errors\":[{\"message\":" + GSON.toJson(e.getMessage()) + "}]}"
                    : envelope(null, e.code, e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            out = envelope(null, 500, String.valueOf(e));
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object route(Request r) throws StubError {
        String[] parts = split(r.path);
        for (Object[] route : restRoutes) {
            String method = (String) route[0];
            String[] pattern = (String[]) route[1];
            if (!(method.equals("*") || method.equals(r.method)) || pattern.length != parts.length) continue;
            Map<String, String> params = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                if (pattern[i].startsWith("{")) params.put(pattern[i].replaceAll("[{}]", ""), parts[i]);
                else match = pattern[i].equals(parts[i]);
            }
            if (match) {
                r.pathParams = params;
                return ((Handler) route[2]).handle(r);
            }
        }
        throw new StubError(404, "No such path " + r.method + " " + r.path);
    }

    private static String envelope(Object response, int code, String message) {
        JsonObject o = new JsonObject();
        o.add("response", response == null ? JsonNull.INSTANCE : GSON.toJsonTree(response));
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        o.add("status", status);
        return o.toString();
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.merge(key, value, (a, b) -> a + "," + b);
        }
    }

    private static void parseMultipart(String body, String boundary, Map<String, String> into) {
        for (String part : body.split("--" + boundary.replace("\"", ""))) {
            int nameAt = part.indexOf("name=\"");
            int split = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || split < 0) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            into.merge(name, part.substring(split + 4).replaceAll("\r\n$", ""), (a, b) -> a + "," + b);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
