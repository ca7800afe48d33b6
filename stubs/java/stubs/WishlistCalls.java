// Stand-in for the commerce server's wish list calls (gaps/checkout3.md E13-E17, accounts.md E16): gift lists per user, and the product look-ups their item rows make.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers wishlist/@self, POST wishlist, GET/DELETE/PUT wishlist/{id} and productview/byId/{id}.
 * Lists are kept per user (the user of the tokens sent); the seeded shoppers' lists come from /wishlists.json.
 */
final class WishlistCalls {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private static final class Item {
        final String giftListItemId;
        final String productId;
        int quantity;

        Item(String giftListItemId, String productId, int quantity) {
            this.giftListItemId = giftListItemId;
            this.productId = productId;
            this.quantity = quantity;
        }
    }

    private static final class WishList {
        final String id;
        final String name;
        final String description;
        final String createdTime;
        String lastUpdate;
        final List<Item> items = new ArrayList<>();

        WishList(String id, String name, String description, String createdTime) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.createdTime = createdTime;
            this.lastUpdate = createdTime;
        }
    }

    /** The data file: {storeName, lists: {logonId: [{name, description, createdTime, items: [{productId, quantity}]}]}}. */
    private static final class Seed {
        static final class SeedItem {
            String productId;
            int quantity;
        }

        static final class SeedList {
            String name;
            String description;
            String createdTime;
            List<SeedItem> items = new ArrayList<>();
        }

        String storeName;
        Map<String, List<SeedList>> lists = new LinkedHashMap<>();
    }

    private final Catalog catalog;
    private final State state;
    private final String storeName;
    /**
     * Lists live only in this in-memory map and are rebuilt from wishlists.json on each start, so
     * changes are lost on restart, where a real commerce server keeps them in its database.
     */
    private final Map<String, List<WishList>> listsByUser = new HashMap<>(); // userId -> lists, oldest first
    private int nextListId = 70001;
    private int nextItemId = 80001;

    private WishlistCalls(Catalog catalog, State state) {
        this.catalog = catalog;
        this.state = state;
        Seed seed;
        try (InputStream in = WishlistCalls.class.getResourceAsStream("/wishlists.json")) {
            if (in == null) throw new IllegalStateException("wishlists.json is not on the classpath (add stubs/data)");
            seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        storeName = seed.storeName;
        seed.lists.forEach((logonId, lists) -> {
            State.User user = state.registeredUser(logonId);
            if (user == null) throw new IllegalStateException("wishlists.json names an unknown shopper " + logonId);
            for (Seed.SeedList s : lists) {
                WishList list = newList(user, s.name, s.description, s.createdTime);
                for (Seed.SeedItem i : s.items) {
                    if (!known(i.productId)) throw new IllegalStateException("wishlists.json names an unknown product " + i.productId);
                    list.items.add(new Item(String.valueOf(nextItemId++), i.productId, i.quantity));
                }
            }
        });
    }

    static void register(Router router, Catalog catalog, State state, Views views) {
        WishlistCalls c = new WishlistCalls(catalog, state);
        String api = views.api;
        router.add("GET", api + "/wishlist/@self", c::lists);
        router.add("POST", api + "/wishlist", c::create);
        router.add("GET", api + "/wishlist/{id}", c::list);
        router.add("PUT", api + "/wishlist/{id}", c::addItem);
        router.add("DELETE", api + "/wishlist/{id}", c::delete);
        router.add("GET", api + "/productview/byId/{id}", c::product);
    }

    private WishList newList(State.User user, String name, String description, String createdTime) {
        WishList list = new WishList(String.valueOf(nextListId++), name, description, createdTime);
        listsByUser.computeIfAbsent(user.userId, k -> new ArrayList<>()).add(list);
        return list;
    }

    private List<WishList> listsOf(State.User user) {
        return listsByUser.getOrDefault(user.userId, List.of());
    }

    private WishList listOf(State.User user, String id) {
        for (WishList l : listsOf(user)) {
            if (l.id.equals(id)) return l;
        }
        return null;
    }

    /** GET wishlist/@self: {GiftList: [...]} of the user's lists; no GiftList at all when there are none. */
    private Reply lists(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        JsonObject body = new JsonObject();
        if (!listsOf(s.user).isEmpty()) {
            JsonArray lists = new JsonArray();
            for (WishList l : listsOf(s.user)) lists.add(view(l));
            body.add("GiftList", lists);
        }
        return Reply.ok(body);
    }

    /** GET wishlist/{id}: {GiftList: [the list]}; the list has an item array only when it holds items. */
    private Reply list(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        WishList l = listOf(s.user, call.var("id"));
        if (l == null) return Reply.notFound("Wish list " + call.var("id"));
        JsonObject body = new JsonObject();
        body.add("GiftList", Views.array(view(l)));
        return Reply.ok(body);
    }

    private JsonObject view(WishList l) {
        JsonObject v = Views.obj("uniqueID", l.id, "descriptionName", l.name, "description", l.description,
                "registry", "false", "state", "Active", "accessSpecifier", "Private", "storeName", storeName,
                "storeId", catalog.store.storeId, "createdTime", l.createdTime, "lastUpdate", l.lastUpdate);
        if (!l.items.isEmpty()) {
            JsonArray items = new JsonArray();
            for (Item i : l.items) {
                items.add(Views.obj("giftListItemID", i.giftListItemId, "productId", i.productId,
                        "quantityRequested", i.quantity + ".0", "quantityBought", "0.0"));
            }
            v.add("item", items);
        }
        return v;
    }

    /** POST wishlist {descriptionName, description}: a new empty list of the user. */
    private Reply create(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        JsonObject body = call.json();
        String name = str(body, "descriptionName");
        if (name == null) {
            return Reply.error(400, "_ERR_MISSING_CMD_PARAMETER", "MISSING_CMD_PARAMETER", "The parameter descriptionName is missing.");
        }
        WishList l = newList(s.user, name, str(body, "description"), TIME.format(Instant.now().truncatedTo(ChronoUnit.MILLIS)));
        return Reply.json(201, Views.obj("uniqueID", l.id));
    }

    /** PUT wishlist/{id}?addItem=true {item: [{productId, quantityRequested}]}: adds the items (an item already there gets the quantity added). */
    private Reply addItem(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        WishList l = listOf(s.user, call.var("id"));
        if (l == null) return Reply.notFound("Wish list " + call.var("id"));
        // Only addItem=true is handled here, and any other PUT is refused with a 400.
        if (!"true".equals(call.param("addItem"))) {
            return Reply.error(400, "_ERR_BAD_REQUEST", "BAD_REQUEST", "Only addItem=true is supported.");
        }
        JsonObject body = call.json();
        if (!body.has("item") || !body.get("item").isJsonArray()) {
            return Reply.error(400, "_ERR_MISSING_CMD_PARAMETER", "MISSING_CMD_PARAMETER", "The parameter item is missing.");
        }
        record Wanted(String productId, int quantity) { }
        List<Wanted> wanted = new ArrayList<>(); // all items are checked before any is added
        for (JsonElement e : body.getAsJsonArray("item")) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String productId = str(item, "productId");
            int quantity;
            try {
                quantity = new BigDecimal(str(item, "quantityRequested")).intValueExact();
            } catch (NullPointerException | NumberFormatException | ArithmeticException ex) {
                quantity = 0;
            }
            if (!known(productId) || quantity <= 0) {
                return Reply.error(400, "_ERR_INVALID_INPUT", "INVALID_INPUT",
                        "Product " + productId + " cannot be added with quantity " + str(item, "quantityRequested") + ".");
            }
            wanted.add(new Wanted(productId, quantity));
        }
        JsonArray added = new JsonArray();
        for (Wanted w : wanted) {
            Item item = null;
            for (Item i : l.items) {
                if (i.productId.equals(w.productId())) item = i;
            }
            if (item == null) {
                item = new Item(String.valueOf(nextItemId++), w.productId(), 0);
                l.items.add(item);
            }
            item.quantity += w.quantity();
            added.add(Views.obj("giftListItemID", item.giftListItemId));
        }
        l.lastUpdate = TIME.format(Instant.now().truncatedTo(ChronoUnit.MILLIS));
        JsonObject reply = Views.obj("uniqueID", l.id);
        reply.add("item", added);
        return Reply.ok(reply);
    }

    /** DELETE wishlist/{id}: the whole list; DELETE wishlist/{id}?itemId=: one item of it. */
    private Reply delete(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        WishList l = listOf(s.user, call.var("id"));
        if (l == null) return Reply.notFound("Wish list " + call.var("id"));
        String itemId = call.param("itemId");
        if (itemId == null) {
            listsByUser.get(s.user.userId).remove(l);
            return Reply.ok(Views.obj("uniqueID", l.id));
        }
        if (!l.items.removeIf(i -> i.giftListItemId.equals(itemId))) return Reply.notFound("Wish list item " + itemId);
        l.lastUpdate = TIME.format(Instant.now().truncatedTo(ChronoUnit.MILLIS));
        return Reply.ok(Views.obj("uniqueID", l.id));
    }

    /**
     * GET productview/byId/{id} (the older entry format): {CatalogEntryView: [{uniqueID, name, title (the cart reads it), partNumber,
     * shortDescription, thumbnail, parentProductID, Price: [Display, Offer]}]}. A SKU's parent is its product;
     * a product (or bundle) names itself, so that its page opens from a list row.
     */
    private Reply product(Call call) {
        String id = call.var("id");
        Catalog.Sku sku = catalog.sku(id);
        Catalog.Product p = sku != null ? sku.product : catalog.product(id);
        if (p == null) return Reply.notFound("Catalog entry " + id);
        BigDecimal list = sku != null ? catalog.listPrice(sku) : p.listPrice;
        BigDecimal offer = sku != null ? catalog.offerPrice(sku) : p.offerPrice;
        if (list == null) list = offer;
        String currency = catalog.store.currency;
        JsonObject v = Views.obj("uniqueID", id, "name", p.name, "title", p.name, "partNumber", sku != null ? sku.partNumber : p.partNumber,
                "shortDescription", p.shortDescription, "thumbnail", p.image, "fullImage", p.image,
                "parentProductID", p.id, "catalogEntryTypeCode", sku != null ? "ItemBean" : p.type, "buyable", "true");
        v.add("Price", Views.array(
                Views.obj("priceUsage", "Display", "priceValue", list.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString(), "currency", currency),
                Views.obj("priceUsage", "Offer", "priceValue", offer.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString(), "currency", currency)));
        JsonObject body = Views.list(1);
        body.add("CatalogEntryView", Views.array(v));
        return Reply.ok(body);
    }

    private boolean known(String productId) {
        return productId != null && (catalog.sku(productId) != null || catalog.product(productId) != null);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
