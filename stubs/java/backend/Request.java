/*
 * Part of the backend stand-in (see BackendStandIn): one parsed request to the stand-in server.
 * Query string and form-urlencoded body fields land in one multi-valued map (URL-decoded);
 * a JSON body is kept as a JsonObject; path segments written as {name} in a route are captured.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

    public final String method;
    /** Path below /api/v1/, without leading or trailing slash, still percent-encoded. */
    public final String path;
    public final Map<String, String> pathParams = new HashMap<>();
    public final Map<String, List<String>> params = new LinkedHashMap<>();
    public final String contentType;
    public final byte[] body;
    public final JsonObject json;
    private final HttpExchange exchange;
    private final BackendStandIn backend;

    Request(BackendStandIn backend, HttpExchange exchange, String path) throws IOException {
        this.backend = backend;
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = path;
        parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        this.body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        this.contentType = type == null ? "" : type.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8);
        JsonObject parsed = null;
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(text);
        } else if (contentType.startsWith("application/json") && !text.isBlank()) {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject()) {
                parsed = element.getAsJsonObject();
            }
        }
        this.json = parsed;
    }

    private void parseUrlEncoded(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** First value of a query or form field, or null when absent. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** All values of a repeated field (e.g. pages[]), empty when absent. */
    public List<String> params(String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.emptyList() : values;
    }

    /** A field that must be present and not blank; otherwise the request is refused with 400. */
    public String required(String name) throws BackendStandIn.Refusal {
        String value = param(name);
        if (value == null || value.isBlank()) {
            throw new BackendStandIn.Refusal(400, name + " is required");
        }
        return value;
    }

    public int intParam(String name, int fallback) throws BackendStandIn.Refusal {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new BackendStandIn.Refusal(400, name + " must be a number");
        }
    }

    /** A string member of the JSON body, or null. */
    public String jsonString(String name) {
        if (json == null || !json.has(name) || json.get(name).isJsonNull()) {
            return null;
        }
        return json.get(name).getAsString();
    }

    public String pathParam(String name) {
        String raw = pathParams.get(name);
        return raw == null ? null : decode(raw);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** Bearer access token sent by the app, or null. */
    public String bearer() {
        String auth = header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        return auth.substring("Bearer ".length()).trim();
    }

    /** The signed-in account of this request; refused with 401 for a missing or unknown token. */
    public Account user() throws BackendStandIn.Refusal {
        BackendStandIn.Session session = session();
        return session.account;
    }

    BackendStandIn.Session session() throws BackendStandIn.Refusal {
        BackendStandIn.Session session = backend.sessionForAccessToken(bearer());
        if (session == null) {
            throw new BackendStandIn.Refusal(401, "Unauthorized");
        }
        return session;
    }
}
