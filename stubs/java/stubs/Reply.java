// Stand-in for the commerce server's responses: a status, a content type, a body and extra headers.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** What a handler answers. JSON bodies keep HTML unescaped, as marketing texts carry HTML. */
final class Reply {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    static Reply ok(JsonElement json) {
        return json(200, json);
    }

    static Reply png(byte[] data) {
        return new Reply(200, "image/png", data);
    }

    /** The error body every error path of the app reads: {"errors":[{errorKey, errorCode, errorMessage}]}. */
    static Reply error(int status, String errorKey, String errorCode, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorKey", errorKey);
        error.addProperty("errorCode", errorCode);
        error.addProperty("errorMessage", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return json(status, body);
    }

    static Reply notFound(String what) {
        return error(404, "_ERR_NOT_FOUND", "404", what + " was not found.");
    }

    /** Missing, unknown or mismatched WCToken / WCTrustedToken: the app logs in again or logs out. */
    static Reply invalidToken() {
        return error(401, "_ERR_INVALID_TOKEN", "CMN1039E", "The session is not valid. Sign in again.");
    }

    Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
