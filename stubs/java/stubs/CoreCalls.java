// Stand-in for the commerce server's calls made at the app's start (gaps/core.md E): espots, identities, person, cart, categories, countries, loyalty, product details, images.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Registers the start-up calls. Paths are under Views.api ("/wcs/resources/store/{storeId}"), images under /wcsstore/. */
final class CoreCalls {
    private final Catalog catalog;
    private final State state;
    private final Views views;

    private CoreCalls(Catalog catalog, State state, Views views) {
        this.catalog = catalog;
        this.state = state;
        this.views = views;
    }

    static void register(Router router, Catalog catalog, State state, Views views) {
        CoreCalls c = new CoreCalls(catalog, state, views);
        String api = views.api;
        router.add("GET", api + "/espot/{name}", c::espot);
        router.add("POST", api + "/guestidentity", c::guestIdentity);
        router.add("POST", api + "/loginidentity", c::loginIdentity);
        router.add("GET", api + "/person/@self", c::person);
        router.add("POST", api + "/cart", c::addToCart);
        router.add("GET", api + "/categoryview/@top", c::topCategories);
        router.add("GET", api + "/categoryview/byParentCategory/{id}", c::subCategories);
        router.add("GET", api + "/country/country_state_list", c::countries);
        router.add("POST", api + "/loyaltyPoints/getLoyaltyPointsForUser", c::loyaltyPoints);
        router.add("GET", api + "/productview/byIdCustom/{id}", c::entryDetails);
        router.add("GET", "/wcsstore/{path...}", c::image);
    }

    /** GET espot/{name}: the entries the data lists for that name; an unknown name is 404. */
    private Reply espot(Call call) {
        String name = call.var("name");
        List<Catalog.SpotEntry> entries = catalog.espots.get(name);
        return entries == null ? Reply.notFound("Espot " + name) : Reply.ok(views.espot(name, entries));
    }

    /** POST guestidentity: a new guest user with new tokens, whatever tokens were sent. */
    private Reply guestIdentity(Call call) {
        return identity(state.newSession(state.newUser(false)));
    }

    /**
     * POST loginidentity {logonId, logonPassword, mergeCart}: new tokens for a registered shopper. With mergeCart
     * "true", the cart of the guest whose tokens are sent moves into the shopper's (same SKU: quantities added);
     * tokens it does not know are ignored.
     */
    private Reply loginIdentity(Call call) {
        JsonObject body = call.json();
        State.User user = state.registeredUser(str(body, "logonId"));
        if (user == null || !user.password.equals(str(body, "logonPassword"))) {
            return Reply.error(400, "_ERR_LOGON_FAILED", "2030", "The logon ID or the password is not correct.");
        }
        State.Session guest = state.session(call);
        if ("true".equals(str(body, "mergeCart")) && guest != null && !guest.user.registered && guest.user.cart != null) {
            State.Cart cart = state.cartOf(user);
            for (State.Line moved : guest.user.cart.lines) add(cart, moved.productId, moved.quantity);
            guest.user.cart.lines.clear();
        }
        return identity(state.newSession(user));
    }

    private Reply identity(State.Session s) {
        JsonObject body = Views.obj("WCToken", s.wcToken, "WCTrustedToken", s.trustedToken,
                "personalizationID", s.personalizationId, "userId", s.user.userId);
        return Reply.json(201, body).header("Set-Cookie", "JSESSIONID=" + state.token() + "; Path=/; HttpOnly");
    }

    /** GET person/@self: a guest's addresses (contact, else {}), the stored person fields (plus userId, logonId) for a registered user. */
    private Reply person(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        if (!s.user.registered) return Reply.ok(s.user.profile.deepCopy()); // a guest's profile holds only the addresses it added
        JsonObject body = s.user.profile.deepCopy();
        body.addProperty("userId", s.user.userId);
        body.addProperty("logonId", s.user.logonId);
        body.addProperty("registerType", "R");
        return Reply.ok(body);
    }

    /** POST cart {orderItem:[{productId, quantity}]}: adds SKUs (a product with one SKU stands for it) or bundles. */
    private Reply addToCart(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        JsonObject body = call.json();
        if (!body.has("orderItem") || !body.get("orderItem").isJsonArray()) {
            return Reply.error(400, "_ERR_BAD_REQUEST", "BAD_REQUEST", "orderItem is missing.");
        }
        record Wanted(String id, int quantity) { }
        List<Wanted> wanted = new ArrayList<>(); // all lines are checked before any is added
        for (JsonElement e : body.getAsJsonArray("orderItem")) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String id = buyableId(str(item, "productId"));
            int quantity;
            try {
                quantity = (int) Double.parseDouble(str(item, "quantity"));
            } catch (NullPointerException | NumberFormatException ex) {
                quantity = 0;
            }
            if (id == null || quantity <= 0) {
                return Reply.error(400, "_ERR_PRODUCT_NOT_BUYABLE", "PRODUCT_NOT_BUYABLE",
                        "Product " + str(item, "productId") + " cannot be added with quantity " + str(item, "quantity") + ".");
            }
            wanted.add(new Wanted(id, quantity));
        }
        State.Cart cart = state.cartOf(s.user);
        JsonArray added = new JsonArray();
        for (Wanted w : wanted) {
            added.add(Views.obj("orderItemId", add(cart, w.id(), w.quantity()).orderItemId));
        }
        JsonObject reply = Views.obj("orderId", cart.orderId);
        reply.add("orderItem", added);
        return Reply.json(201, reply);
    }

    /** A SKU id, a bundle id, or a product with exactly one SKU (its SKU); else null. */
    private String buyableId(String id) {
        if (id == null) return null;
        if (catalog.sku(id) != null) return id;
        Catalog.Product p = catalog.product(id);
        if (p == null) return null;
        if ("PackageBean".equals(p.type)) return id;
        return p.skus.size() == 1 ? p.skus.get(0).id : null;
    }

    /** Adds units of a SKU or bundle to the cart's line of it, a new line when it has none; returns that line. */
    private State.Line add(State.Cart cart, String productId, int quantity) {
        State.Line line = null;
        for (State.Line l : cart.lines) {
            if (l.productId.equals(productId)) line = l;
        }
        if (line == null) {
            line = new State.Line(state.newOrderItemId(), productId, 0);
            cart.lines.add(line);
        }
        line.quantity += quantity;
        return line;
    }

    /** GET categoryview/@top?catalogId=: the top categories. */
    private Reply topCategories(Call call) {
        if (!catalogMatches(call)) return Reply.notFound("Catalog " + call.param("catalogId"));
        return Reply.ok(views.categoryViews(catalog.categories, call.path + "?catalogId=" + catalog.store.catalogId));
    }

    /** GET categoryview/byParentCategory/{id}?catalogId=: the sub-categories (possibly none) of a category. */
    private Reply subCategories(Call call) {
        Catalog.Category parent = catalog.category(call.var("id"));
        if (parent == null || !catalogMatches(call)) return Reply.notFound("Category " + call.var("id"));
        return Reply.ok(views.categoryViews(parent.children, call.path + "?catalogId=" + catalog.store.catalogId));
    }

    private boolean catalogMatches(Call call) {
        String id = call.param("catalogId");
        return id == null || id.isEmpty() || id.equals(catalog.store.catalogId);
    }

    /** GET country/country_state_list?countryCode=: all countries when the code is blank. */
    private Reply countries(Call call) {
        return Reply.ok(views.countries(call.param("countryCode")));
    }

    /** POST loyaltyPoints/getLoyaltyPointsForUser {userId}: points of a registered user, else an Error entry. */
    private Reply loyaltyPoints(Call call) {
        State.User user = state.users.get(str(call.json(), "userId"));
        JsonObject available = user != null && user.registered
                ? Views.obj("points", String.valueOf(user.loyaltyPoints))
                : Views.obj("Error", "No loyalty account for this user.");
        JsonObject body = new JsonObject();
        body.add("UserLoyaltyPointsAvailable", available);
        return Reply.ok(body);
    }

    /** GET productview/byIdCustom/{id}: a product (or SKU) with prices, attributes, SKUs and promotions. */
    private Reply entryDetails(Call call) {
        JsonObject body = views.entryDetails(call.var("id"));
        return body == null ? Reply.notFound("Catalog entry " + call.var("id")) : Reply.ok(body);
    }

    /** GET /wcsstore/...: the placeholder PNG the data names for that path. */
    private Reply image(Call call) {
        String file = catalog.images.get(call.path);
        byte[] png = file == null ? null : Catalog.placeholder(file);
        return png == null ? Reply.notFound("Image " + call.path) : Reply.png(png);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
