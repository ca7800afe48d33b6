// Stand-in for the commerce server's member calls (gaps/accounts.md E): register, edit registration, log out, password reset.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/** Registers person POST, person/@self PUT, loginidentity/@self DELETE and passwordReset/resetPassword. */
final class AccountCalls {
    private final State state;
    private final SecureRandom random = new SecureRandom();

    private AccountCalls(State state) {
        this.state = state;
    }

    static void register(Router router, Catalog catalog, State state, Views views) {
        AccountCalls c = new AccountCalls(state);
        String api = views.api;
        router.add("POST", api + "/person", c::registerPerson);
        router.add("PUT", api + "/person/@self", c::updatePerson);
        router.add("DELETE", api + "/loginidentity/@self", c::logout);
        router.add("POST", api + "/passwordReset/resetPassword", c::resetPassword);
    }

    /**
     * POST person {logonId, logonPassword, logonPasswordVerify, firstName, ..., addressLine[], attributes[]}:
     * a new registered shopper, signed in at once. A guest who registers keeps the cart and the addresses.
     */
    private Reply registerPerson(Call call) {
        JsonObject body = call.json();
        String logonId = str(body, "logonId");
        if (logonId == null || logonId.isBlank()) {
            return Reply.error(400, "_ERR_MISSING_CMD_PARAMETER", "MISSING_CMD_PARAMETER", "The parameter logonId is missing.");
        }
        if (state.registeredUser(logonId) != null) {
            return Reply.error(400, "_ERR_LOGONID_ALREADY_EXIST", "LOGONID_ALREADY_EXIST",
                    "The logon ID " + logonId + " is already in use. Enter another logon ID.");
        }
        Reply bad = passwordProblem(body, true);
        if (bad != null) return bad;
        if (blank(str(body, "firstName")) && blank(str(body, "lastName"))) {
            return Reply.error(400, "_ERR_MISSING_CMD_PARAMETER", "MISSING_CMD_PARAMETER", "The parameter lastName is missing.");
        }
        State.User user = state.newUser(true);
        user.logonId = logonId;
        user.password = str(body, "logonPassword");
        JsonObject profile = user.profile;
        profile.addProperty("primary", "true");
        profile.addProperty("addressType", "ShippingAndBilling");
        profile.addProperty("nickName", logonId);
        profile.add("contact", new JsonArray());
        apply(body, profile);
        if (body.has("addressLine") && body.get("addressLine").isJsonArray()) {
            profile.add("addressLine", body.getAsJsonArray("addressLine").deepCopy());
        }
        if (body.has("attributes") && body.get("attributes").isJsonArray()) {
            profile.add("attributes", body.getAsJsonArray("attributes").deepCopy());
        }
        State.Session guest = state.session(call);
        if (guest != null && !guest.user.registered) {
            user.cart = guest.user.cart;
            guest.user.cart = null;
            if (guest.user.profile.has("contact")) profile.add("contact", guest.user.profile.get("contact").deepCopy());
        }
        State.Session s = state.newSession(user);
        JsonObject reply = Views.obj("WCToken", s.wcToken, "WCTrustedToken", s.trustedToken,
                "personalizationID", s.personalizationId, "userId", user.userId);
        return Reply.json(201, reply);
    }

    /**
     * PUT person/@self?action=updateUserRegistration {firstName, ..., address1..3, addressField1..3,
     * logonPassword?}: changes the signed-in shopper's profile (and password when one is sent).
     */
    private Reply updatePerson(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        if (!"updateUserRegistration".equals(call.param("action"))) {
            return Reply.error(400, "_ERR_BAD_REQUEST", "BAD_REQUEST", "Unknown action " + call.param("action") + ".");
        }
        if (!s.user.registered) {
            return Reply.error(403, "_ERR_USER_NOT_REGISTERED", "USER_NOT_REGISTERED", "A guest has no registration to update.");
        }
        JsonObject body = call.json();
        Reply bad = passwordProblem(body, false);
        if (bad != null) return bad;
        if (!blank(str(body, "logonPassword"))) s.user.password = str(body, "logonPassword");
        JsonObject profile = s.user.profile;
        apply(body, profile);
        if (body.has("address1") || body.has("address2") || body.has("address3")) {
            JsonArray lines = new JsonArray();
            for (String name : new String[] {"address1", "address2", "address3"}) {
                String v = str(body, name);
                lines.add(v == null ? "" : v);
            }
            profile.add("addressLine", lines);
        }
        JsonArray attributes = profile.has("attributes") && profile.get("attributes").isJsonArray()
                ? profile.getAsJsonArray("attributes") : new JsonArray();
        for (String key : new String[] {"addressField1", "addressField2", "addressField3"}) {
            String v = str(body, key);
            if (v == null) continue;
            JsonObject entry = null;
            for (JsonElement e : attributes) {
                if (e.isJsonObject() && key.equals(str(e.getAsJsonObject(), "contactInfoAttrKey"))) entry = e.getAsJsonObject();
            }
            if (entry == null) {
                entry = Views.obj("contactInfoAttrKey", key);
                attributes.add(entry);
            }
            entry.addProperty("contactInfoAttrValue", v);
        }
        profile.add("attributes", attributes);
        return Reply.ok(Views.obj("userId", s.user.userId));
    }

    /** DELETE loginidentity/@self: ends the session of the tokens sent. */
    private Reply logout(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        state.sessions.remove(s.wcToken);
        return Reply.ok(Views.obj("userId", s.user.userId));
    }

    /**
     * POST passwordReset/resetPassword {logonId}: a registered shopper gets a new temporary password
     * (sent by mail, so nobody here knows it) and is signed out everywhere; an unknown logon id is an error.
     */
    private Reply resetPassword(Call call) {
        String logonId = str(call.json(), "logonId");
        State.User user = state.registeredUser(logonId);
        if (user == null) {
            return Reply.error(400, "_ERR_LOGONID_NOT_EXIST", "LOGONID_NOT_EXIST", "The logon ID " + logonId + " is not registered.");
        }
        user.password = "tmp" + (100000 + random.nextInt(900000)) + "x";
        state.sessions.values().removeIf(s -> s.user == user);
        return Reply.ok(Views.obj("SuccessMessage", "A new password has been sent to " + logonId + "."));
    }

    /** The password pair of a register (required) or edit (optional) body; null when fine. */
    private static Reply passwordProblem(JsonObject body, boolean required) {
        String password = str(body, "logonPassword");
        if (blank(password)) {
            return required ? Reply.error(400, "_ERR_MISSING_CMD_PARAMETER", "MISSING_CMD_PARAMETER", "The parameter logonPassword is missing.") : null;
        }
        if (!password.equals(str(body, "logonPasswordVerify"))) {
            return Reply.error(400, "_ERR_PASSWORDS_NOT_SAME", "PASSWORDS_NOT_SAME", "The two passwords are not the same.");
        }
        if (password.length() < 6 || !password.matches(".*[0-9].*") || !password.matches(".*[A-Za-z].*")) {
            return Reply.error(400, "_ERR_PASSWORD_POLICY", "PASSWORD_POLICY",
                    "The password must have at least 6 characters, with a letter and a digit.");
        }
        return null;
    }

    /** The person fields both calls send, stored as person/@self answers them. */
    private static void apply(JsonObject body, JsonObject profile) {
        for (String name : new String[] {"firstName", "lastName", "email1", "phone1", "mobilePhone1",
                "mobilePhone1Country", "preferredLanguage", "country", "state", "receiveSMSNotification"}) {
            String v = str(body, name);
            if (v != null) profile.addProperty(name, v);
        }
        String gender = str(body, "gender");
        if ("M".equalsIgnoreCase(gender) || "Male".equalsIgnoreCase(gender)) profile.addProperty("gender", "Male");
        if ("F".equalsIgnoreCase(gender) || "Female".equalsIgnoreCase(gender)) profile.addProperty("gender", "Female");
        String birthday = str(body, "dateOfBirth");
        if (birthday != null && birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            profile.addProperty("dateOfBirth", birthday + "T00:00:00.000Z");
        }
        preference(body, "receiveEmail", profile, "receiveEmailPreference");
        preference(body, "receiveSMS", profile, "receiveSMSPreference");
    }

    private static void preference(JsonObject body, String sent, JsonObject profile, String stored) {
        String v = str(body, sent);
        if (v == null) return;
        JsonArray values = new JsonArray();
        values.add(Views.obj("value", String.valueOf(Boolean.parseBoolean(v))));
        profile.add(stored, values);
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
