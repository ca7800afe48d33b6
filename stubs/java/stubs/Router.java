// Stand-in for the commerce server's URL mapping: method + path pattern -> handler.
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Patterns are paths whose segments are literals, "{name}" (one segment) or a last "{name...}" (the rest
 * of the path). Routes are tried in the order added, so add literal paths before patterns that would
 * also match them.
 */
final class Router {

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.replaceAll("^/+", "").split("/");
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    Reply dispatch(Call call) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> vars = match(route.parts, call.segments);
            if (vars == null) continue;
            pathKnown = true;
            if (!route.method.equals(call.method)) continue;
            call.vars = vars;
            return route.handler.handle(call);
        }
        if (pathKnown) {
            return Reply.error(405, "_ERR_METHOD_NOT_ALLOWED", "405", call.method + " is not allowed on " + call.path + ".");
        }
        return Reply.notFound(call.path);
    }

    private static Map<String, String> match(String[] parts, List<String> segments) {
        Map<String, String> vars = new LinkedHashMap<>();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.startsWith("{") && part.endsWith("...}")) {
                if (i >= segments.size()) return null;
                vars.put(part.substring(1, part.length() - 4), String.join("/", segments.subList(i, segments.size())));
                return vars;
            }
            if (i >= segments.size()) return null;
            if (part.startsWith("{") && part.endsWith("}")) {
                vars.put(part.substring(1, part.length() - 1), segments.get(i));
            } else if (!part.equals(segments.get(i))) {
                return null;
            }
        }
        return parts.length == segments.size() ? vars : null;
    }
}
