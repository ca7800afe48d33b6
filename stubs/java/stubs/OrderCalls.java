// Stand-in for the commerce server's order history, order detail and products-by-ids calls (gaps/checkout2.md E 4-6), served from the orders CheckoutCalls keeps.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * order/@history and order/{orderId} answer the signed-in user's placed orders (State.User.orders, written by
 * CheckoutCalls' checkout); productview/byIds answers the catalogue entries of the ids asked for. A test can move a
 * placed order on as the back office would ({@link CommerceServer#setOrderStatus}).
 */
final class OrderCalls {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final String[] SUMMARY = {"orderId", "orderStatus", "placedDate", "lastUpdateDate", "buyerId", "grandTotal",
        "grandTotalCurrency", "totalAdjustment", "totalAdjustmentCurrency", "totalProductPrice", "totalProductPriceCurrency",
        "totalSalesTax", "totalShippingCharge", "totalShippingTax"};

    private final Catalog catalog;
    private final State state;
    private final Views views;

    private OrderCalls(Catalog catalog, State state, Views views) {
        this.catalog = catalog;
        this.state = state;
        this.views = views;
    }

    static OrderCalls register(Router router, Catalog catalog, State state, Views views) {
        OrderCalls c = new OrderCalls(catalog, state, views);
        String api = views.api;
        router.add("GET", api + "/order/@history", c::history); // before order/{orderId}
        router.add("GET", api + "/order/{orderId}", c::order);
        router.add("GET", api + "/productview/byIds", c::byIds);
        return c;
    }

    /** The back office moves a placed order to a status (e.g. "S" shipped, "X" cancelled); false when no user has it. */
    boolean setStatus(String orderId, String status) {
        for (State.User u : state.users.values()) {
            for (JsonObject order : u.orders) {
                if (orderId.equals(str(order, "orderId"))) {
                    order.addProperty("orderStatus", status);
                    order.addProperty("lastUpdateDate", TIME.format(Instant.now()));
                    return true;
                }
            }
        }
        return false;
    }

    /** GET order/@history: the user's placed orders, newest first, with their totals; no "Order" key when there are none. */
    private Reply history(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        List<JsonObject> orders = s.user.orders;
        JsonObject body = Views.list(orders.size());
        body.addProperty("resourceName", "order");
        if (orders.isEmpty()) return Reply.ok(body);
        JsonArray list = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject summary = new JsonObject();
            for (String name : SUMMARY) {
                JsonElement v = orders.get(i).get(name);
                if (v != null) summary.add(name, v.deepCopy());
            }
            list.add(summary);
        }
        body.add("Order", list);
        return Reply.ok(body);
    }

    /** GET order/{orderId}: one placed order of the user, with its items, addresses and payment instruction. */
    private Reply order(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        String id = call.var("orderId");
        for (JsonObject order : s.user.orders) {
            if (id.equals(str(order, "orderId"))) {
                JsonObject body = order.deepCopy();
                body.addProperty("resourceId", Views.SHOP + views.api + "/order/" + id);
                return Reply.ok(body);
            }
        }
        return Reply.error(404, "_ERR_ORDER_NOT_FOUND", "CMN0409E", "Order " + id + " was not found.");
    }

    /** GET productview/byIds?id=A&id=B: CatalogEntryView[] of the SKUs, products and bundles asked for, in that order; unknown ids are left out. */
    private Reply byIds(Call call) {
        List<String> ids = call.query.get("id");
        if (ids == null || ids.isEmpty()) return Reply.error(400, "_ERR_BAD_REQUEST", "BAD_REQUEST", "The parameter id is missing.");
        JsonArray entries = new JsonArray();
        for (String id : ids) {
            Catalog.Sku sku = catalog.sku(id);
            Catalog.Product p = catalog.product(id);
            if (sku != null) {
                entries.add(views.skuView(sku));
            } else if (p != null) {
                entries.add(views.productView(p));
            }
        }
        JsonObject body = Views.list(entries.size());
        body.addProperty("resourceName", "productview");
        body.add("CatalogEntryView", entries);
        return Reply.ok(body);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
