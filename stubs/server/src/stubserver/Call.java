/* Part of the campus server's stand-in (see StubServer): one request, its parameters and its user. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Call {
    public final StubServer server;
    public final String path;
    public final String method;
    /** Query and form fields, by name. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** The arguments of an SDK service call (a JSON array body), else empty. */
    public final JsonArray args;
    public final byte[] body;
    public final String requestType;
    private final HttpExchange exchange;
    /** The content type of a String or byte[] answer; null for the default. */
    public String contentType;

    Call(StubServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.path = exchange.getRequestURI().getPath();
        this.method = exchange.getRequestMethod();
        this.requestType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        parseForm(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonArray parsed = new JsonArray();
        if (requestType.startsWith("application/json") || text.startsWith("[")) {
            JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
            if (e != null && e.isJsonArray()) {
                parsed = e.getAsJsonArray();
            }
        } else if (requestType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text);
        }
        args = parsed;
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A query or form field, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** An int field, or the default when it is missing or not a number. */
    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Service call argument i decoded to the type, or null when there is none. */
    public <T> T arg(int i, Class<T> type) {
        return i < args.size() && !args.get(i).isJsonNull() ? StubServer.GSON.fromJson(args.get(i), type) : null;
    }

    /** The signed-in user of the "token" header or field, or null. */
    public JsonObject user() {
        String token = header("token");
        if (token == null) {
            token = param("token");
        }
        return token == null ? null : IdentityService.userOfToken(server, token);
    }

    /** The signed-in user, or a 401 answer. */
    public JsonObject requireUser() throws StubException {
        JsonObject user = user();
        if (user == null) {
            throw new StubException(401, "not signed in");
        }
        return user;
    }
}
