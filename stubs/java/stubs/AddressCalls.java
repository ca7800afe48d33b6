// Stand-in for the commerce server's address book calls (gaps/checkout1.md E 2-6): person/@self/contact POST, PUT, DELETE and personFields/updateExtraFields.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's addresses are the registration address (the person's own fields: addressId, nickName,
 * addressType, addressLine, state, attributes {contactInfoAttrKey, contactInfoAttrValue}) and the
 * entries of its "contact" array (attributes {key, value}), which person/@self answers as stored.
 * Nick names are unique per user; "primary" is held by one address of each address type. The
 * shoppers of /addresses.json are added to the users.
 */
final class AddressCalls {
    private static final String[] FIELDS = {"firstName", "lastName", "email1", "phone1", "mobilePhone1",
        "mobilePhone1Country", "state", "country", "city", "zipCode"};

    private static final class Data {
        List<Catalog.Shopper> shoppers = new ArrayList<>();
    }

    private final State state;
    private int nextAddressId = 80001;

    private AddressCalls(State state) {
        this.state = state;
    }

    static void register(Router router, Catalog catalog, State state, Views views) {
        AddressCalls c = new AddressCalls(state);
        for (Catalog.Shopper s : load().shoppers) {
            State.User u = state.newUser(true);
            u.logonId = s.logonId;
            u.password = s.password;
            u.loyaltyPoints = s.loyaltyPoints;
            u.profile = s.profile.deepCopy();
        }
        for (State.User u : state.users.values()) {
            for (JsonElement e : u.profile.has("contact") ? u.profile.getAsJsonArray("contact") : new JsonArray()) {
                c.reserve(str(e.getAsJsonObject(), "addressId"));
            }
            c.reserve(str(u.profile, "addressId"));
        }
        for (State.User u : state.users.values()) {
            c.addresses(u); // gives the seeded registration addresses their ids
        }
        String api = views.api;
        router.add("POST", api + "/person/@self/contact", c::add);
        router.add("PUT", api + "/person/@self/contact/{nickName}", c::update);
        router.add("DELETE", api + "/person/@self/contact/{nickName}", c::delete);
        router.add("POST", api + "/personFields/updateExtraFields", c::updateExtraFields);
    }

    private static Data load() {
        try (InputStream in = AddressCalls.class.getResourceAsStream("/addresses.json")) {
            if (in == null) throw new IllegalStateException("addresses.json is not on the classpath (add stubs/data)");
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * POST person/@self/contact {nickName, addressType (SB, S, B or the full name), primary, firstName, lastName,
     * addressLine[], state, country, email1, mobilePhone1, mobilePhone1Country}: a new address; answers its addressId.
     */
    private Reply add(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        JsonObject body = call.json();
        String nickName = str(body, "nickName");
        if (blank(nickName)) {
            return Reply.error(400, "_ERR_MISSING_CMD_PARAMETER", "MISSING_CMD_PARAMETER", "The parameter nickName is missing.");
        }
        if (find(s.user, nickName) != null) {
            return Reply.error(400, "_ERR_NICKNAME_ALREADY_EXIST", "NICKNAME_ALREADY_EXIST",
                    "The nick name " + nickName + " is already used by another address.");
        }
        if (blank(str(body, "lastName"))) {
            return Reply.error(400, "_ERR_MISSING_CMD_PARAMETER", "MISSING_CMD_PARAMETER", "The parameter lastName is missing.");
        }
        JsonObject address = Views.obj("addressId", String.valueOf(nextAddressId++), "nickName", nickName,
                "addressType", addressType(str(body, "addressType")), "primary", "false");
        address.add("addressLine", new JsonArray());
        address.add("attributes", new JsonArray());
        apply(s.user, body, address);
        if (!s.user.profile.has("contact") || !s.user.profile.get("contact").isJsonArray()) {
            s.user.profile.add("contact", new JsonArray());
        }
        s.user.profile.getAsJsonArray("contact").add(address);
        return Reply.json(201, Views.obj("addressId", str(address, "addressId")));
    }

    /** PUT person/@self/contact/{nickName} {fields to change, primary?}: changes that address (the registration one too). */
    private Reply update(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        JsonObject address = find(s.user, call.var("nickName"));
        if (address == null) return notFound(call.var("nickName"));
        JsonObject body = call.json();
        if (body.has("addressType")) address.addProperty("addressType", addressType(str(body, "addressType")));
        apply(s.user, body, address);
        return Reply.ok(Views.obj("addressId", str(address, "addressId")));
    }

    /** DELETE person/@self/contact/{nickName}: removes an address of the contact list; the registration address stays. */
    private Reply delete(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        JsonObject address = find(s.user, call.var("nickName"));
        if (address == null) return notFound(call.var("nickName"));
        if (address == s.user.profile) {
            return Reply.error(400, "_ERR_DELETE_REGISTER_ADDRESS", "DELETE_REGISTER_ADDRESS", "The registration address cannot be deleted.");
        }
        s.user.profile.getAsJsonArray("contact").remove(address);
        return Reply.ok(Views.obj("addressId", str(address, "addressId")));
    }

    /** POST personFields/updateExtraFields {addressId, field1}: the address's addressField1 attribute. */
    private Reply updateExtraFields(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        JsonObject body = call.json();
        String id = str(body, "addressId");
        JsonObject address = null;
        for (JsonObject a : addresses(s.user)) {
            if (id != null && id.equals(str(a, "addressId"))) address = a;
        }
        if (address == null) return notFound("with id " + id);
        boolean registration = address == s.user.profile;
        String keyName = registration ? "contactInfoAttrKey" : "key";
        String valueName = registration ? "contactInfoAttrValue" : "value";
        JsonArray attributes = address.has("attributes") && address.get("attributes").isJsonArray()
                ? address.getAsJsonArray("attributes") : new JsonArray();
        JsonObject entry = null;
        for (JsonElement e : attributes) {
            if (e.isJsonObject() && "addressField1".equals(str(e.getAsJsonObject(), keyName))) entry = e.getAsJsonObject();
        }
        if (entry == null) {
            entry = Views.obj(keyName, "addressField1");
            attributes.add(entry);
        }
        String value = str(body, "field1");
        entry.addProperty(valueName, value == null ? "" : value);
        address.add("attributes", attributes);
        return Reply.ok(Views.obj("addressId", id));
    }

    /** Copies the address fields of a body; a primary "true" takes the flag from the user's other addresses of that type. */
    private void apply(State.User user, JsonObject body, JsonObject address) {
        for (String name : FIELDS) {
            String v = str(body, name);
            if (v != null) address.addProperty(name, v);
        }
        if (body.has("addressLine") && body.get("addressLine").isJsonArray()) {
            address.add("addressLine", body.getAsJsonArray("addressLine").deepCopy());
        }
        if ("true".equalsIgnoreCase(str(body, "primary"))) {
            for (JsonObject other : addresses(user)) {
                if (String.valueOf(str(other, "addressType")).equals(str(address, "addressType"))) {
                    other.addProperty("primary", "false");
                }
            }
            address.addProperty("primary", "true");
        }
    }

    private void reserve(String id) {
        if (id != null && id.matches("\\d+")) nextAddressId = Math.max(nextAddressId, Integer.parseInt(id) + 1);
    }

    /**
     * The registration address (when it has a type) and the contacts of a user. A registration address
     * without an addressId (a shopper registered through the app) gets one, as the server gives one.
     */
    private List<JsonObject> addresses(State.User user) {
        List<JsonObject> list = new ArrayList<>();
        if (!blank(str(user.profile, "addressType"))) {
            if (blank(str(user.profile, "addressId"))) user.profile.addProperty("addressId", String.valueOf(nextAddressId++));
            list.add(user.profile);
        }
        JsonElement contacts = user.profile.get("contact");
        if (contacts != null && contacts.isJsonArray()) {
            for (JsonElement e : contacts.getAsJsonArray()) {
                if (e.isJsonObject()) list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject find(State.User user, String nickName) {
        for (JsonObject a : addresses(user)) {
            if (nickName != null && nickName.equals(str(a, "nickName"))) return a;
        }
        return null;
    }

    private static String addressType(String sent) {
        if ("SB".equalsIgnoreCase(sent) || blank(sent)) return "ShippingAndBilling";
        if ("S".equalsIgnoreCase(sent)) return "Shipping";
        if ("B".equalsIgnoreCase(sent)) return "Billing";
        return sent;
    }

    private static Reply notFound(String nickName) {
        return Reply.error(404, "_ERR_ADDRESS_NOT_FOUND", "ADDRESS_NOT_FOUND", "The address " + nickName + " was not found.");
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
