// Stand-in for the commerce server's request object: one HTTP call as the handlers of the stand-in see it.
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Method, decoded path, query, headers and body of one request, plus the path variables of its route. */
final class Call {
    final String method;
    final String path;
    final List<String> segments = new ArrayList<>();
    final Map<String, List<String>> query = new LinkedHashMap<>();
    final Headers headers;
    final String body;
    Map<String, String> vars = new LinkedHashMap<>();

    Call(String method, String rawPath, String rawQuery, Headers headers, String body) {
        this.method = method;
        this.headers = headers;
        this.body = body == null ? "" : body;
        StringBuilder decoded = new StringBuilder();
        for (String part : rawPath.split("/")) {
            if (part.isEmpty()) continue;
            String seg = decode(part.replace("+", "%2B"));
            segments.add(seg);
            decoded.append('/').append(seg);
        }
        this.path = decoded.length() == 0 ? "/" : decoded.toString();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isBlank()) continue;
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq)).trim();
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1)).trim();
                query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    String var(String name) {
        return vars.get(name);
    }

    /** First value of a query parameter; "" when given without a value, null when absent. */
    String param(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    String header(String name) {
        String value = headers.getFirst(name);
        return value == null ? "" : value.trim();
    }

    /** The JSON object body; an empty body gives an empty object. */
    JsonObject json() {
        if (body.isBlank()) return new JsonObject();
        JsonElement e = JsonParser.parseString(body);
        if (!e.isJsonObject()) throw new IllegalArgumentException("body is not a JSON object");
        return e.getAsJsonObject();
    }
}
