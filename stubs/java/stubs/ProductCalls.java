// Stand-in for the commerce server's product page calls (gaps/checkout3.md E4-E7, E10): loyalty points, share URL, promotions, inventory, merchandising espot.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calls the product page makes besides the entry itself (CoreCalls serves productview/byIdCustom and POST cart).
 * Stock comes from /inventory.json (stubs/data); what the carts hold is taken off it.
 */
final class ProductCalls {
    private final Catalog catalog;
    private final State state;
    private final Views views;
    private final Map<String, Integer> stock;

    private static final class Inventory {
        Map<String, Integer> stock = new HashMap<>();
    }

    private ProductCalls(Catalog catalog, State state, Views views) {
        this.catalog = catalog;
        this.state = state;
        this.views = views;
        try (InputStream in = ProductCalls.class.getResourceAsStream("/inventory.json")) {
            if (in == null) throw new IllegalStateException("inventory.json is not on the classpath (add stubs/data)");
            stock = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Inventory.class).stock;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(Router router, Catalog catalog, State state, Views views) {
        ProductCalls c = new ProductCalls(catalog, state, views);
        String api = views.api;
        router.add("GET", api + "/loyaltyPoints/getLoyaltyPoints", c::loyaltyPoints);
        router.add("GET", api + "/bestShare/getShareUrl", c::shareUrl);
        router.add("GET", api + "/associated_promotion", c::promotions);
        router.add("GET", api + "/virtualnventory/virtualnventoryavailability", c::availability);
        router.add("GET", api + "/espot/MerchandiseAssociationEmspot/category/{id}", c::merchandising);
    }

    /** The category ids from the top down to the product's own category: the entry's "results1". */
    static JsonArray categoryPath(Catalog catalog, String categoryId) {
        List<String> ids = new ArrayList<>();
        for (Catalog.Category c = catalog.category(categoryId); c != null; c = c.parent) ids.add(0, c.id);
        JsonArray path = new JsonArray();
        ids.forEach(path::add);
        return path;
    }

    /** The product of a product or SKU id; null when unknown. */
    private Catalog.Product owner(String id) {
        if (id == null) return null;
        Catalog.Product p = catalog.product(id);
        Catalog.Sku s = p == null ? catalog.sku(id) : null;
        return p != null ? p : s != null ? s.product : null;
    }

    /** GET loyaltyPoints/getLoyaltyPoints?catentryId=: one point per full 10 of the entry's offer price. */
    private Reply loyaltyPoints(Call call) {
        String id = call.param("catentryId");
        Catalog.Product p = owner(id);
        if (p == null) return Reply.notFound("Catalog entry " + id);
        Catalog.Sku s = catalog.sku(id);
        BigDecimal offer = s != null ? catalog.offerPrice(s) : p.offerPrice;
        int points = offer.intValue() / 10;
        JsonObject body = new JsonObject();
        body.add("loyaltyPointsAvailable", Views.array(Views.obj("loyaltyPoints", String.valueOf(points),
                "Redeemable", String.valueOf(points > 0), "purchasable", "true")));
        return Reply.ok(body);
    }

    /** GET bestShare/getShareUrl?productId=: the product's page on the shop's web site. */
    private Reply shareUrl(Call call) {
        String id = call.param("productId");
        Catalog.Product p = owner(id);
        if (p == null) return Reply.notFound("Catalog entry " + id);
        return Reply.ok(Views.obj("url", Views.SERVLET + "ProductDisplay?productId=" + p.id + "&storeId=" + catalog.store.storeId
                + "&catalogId=" + catalog.store.catalogId + "&langId=-1"));
    }

    /** GET associated_promotion?q=byProduct&qProductId=: the product's cash back, free gift and promotion, as promotions. */
    private Reply promotions(Call call) {
        String id = call.param("qProductId");
        Catalog.Product p = owner(id);
        if (!"byProduct".equals(call.param("q")) || p == null) return Reply.notFound("Catalog entry " + id);
        JsonArray list = new JsonArray();
        if (p.cashBack.signum() > 0) {
            list.add(Views.obj("code", "CASHBACK_" + p.id, "descriptionString", "Cash back",
                    "longDescriptionString", "Cash back of " + views.money(p.cashBack) + " " + catalog.store.currency + " on this product."));
        }
        Catalog.Product gift = catalog.product(p.gift);
        if (gift != null) {
            list.add(Views.obj("code", "GIFT_" + p.id, "descriptionString", "Free gift",
                    "longDescriptionString", "Free " + gift.name + " with this product."));
        }
        if (p.promotion != null) list.add(Views.obj("code", "PROMO_" + p.id, "descriptionString", p.promotion));
        JsonObject body = Views.list(list.size());
        body.add("resultList", list);
        JsonArray associated = new JsonArray(); // the same promotions in the form the product lists read (ProductGridAdapter)
        for (int i = 0; i < list.size(); i++) {
            JsonObject r = list.get(i).getAsJsonObject();
            JsonObject a = Views.obj("code", r.get("code").getAsString());
            a.add("description", Views.obj("shortDescription", r.get("descriptionString").getAsString(),
                    "longDescription", r.has("longDescriptionString") ? r.get("longDescriptionString").getAsString() : ""));
            associated.add(a);
        }
        body.add("associatedPromotions", associated);
        return Reply.ok(body);
    }

    /** GET virtualnventory/virtualnventoryavailability?catEntryId=: the stock left once the carts are taken off. */
    private Reply availability(Call call) {
        String id = call.param("catEntryId");
        Integer left = left(id);
        if (left == null) return Reply.notFound("Catalog entry " + id);
        String status = left > 0 ? "Available" : "Unavailable";
        JsonObject body = Views.obj("Availability", status);
        body.add("InventoryAvailability", Views.array(Views.obj("catalogEntryId", id, "inventoryStatus", status,
                "availableQuantity", left + ".0")));
        return Reply.ok(body);
    }

    /** Units of a SKU (a product with one SKU stands for it; a bundle has its scarcest component) not in any cart. */
    private Integer left(String id) {
        Catalog.Product p = id == null ? null : catalog.product(id);
        if (p != null && "PackageBean".equals(p.type)) {
            Integer least = null;
            for (String component : p.components) {
                Catalog.Product c = catalog.product(component);
                int units = 0;
                for (Catalog.Sku s : c.skus) units += Math.max(0, left(s.id));
                least = least == null ? units : Math.min(least, units);
            }
            return least;
        }
        if (p != null) {
            if (p.skus.size() != 1) return null;
            id = p.skus.get(0).id;
        }
        if (id == null || catalog.sku(id) == null) return null;
        int units = stock.getOrDefault(id, 0);
        for (State.User u : state.users.values()) {
            if (u.cart == null) continue;
            for (State.Line line : u.cart.lines) {
                if (line.productId.equals(id)) units -= line.quantity;
            }
        }
        units -= CheckoutCalls.ordered(state, id); // placed orders are off the stock too
        return Math.max(0, units);
    }

    /** GET espot/MerchandiseAssociationEmspot/category/{id}: the products of that category and its sub-categories. */
    private Reply merchandising(Call call) {
        Catalog.Category category = catalog.category(call.var("id"));
        if (category == null) return Reply.notFound("Category " + call.var("id"));
        List<Catalog.SpotEntry> entries = new ArrayList<>();
        for (Catalog.Product p : catalog.products) {
            Catalog.Category c = catalog.category(p.category);
            if (c == category || (c != null && c.parent == category)) {
                Catalog.SpotEntry e = new Catalog.SpotEntry();
                e.product = p.id;
                entries.add(e);
            }
        }
        return Reply.ok(views.espot("MerchandiseAssociationEmspot", entries));
    }
}
