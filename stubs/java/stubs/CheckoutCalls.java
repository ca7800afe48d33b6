// Stand-in for the commerce server's cart, checkout and payment calls (gaps/checkout1.md E 8-23, checkout2.md E 7-8, checkout3.md E1-E2, core.md E 14-15) and for the two payment gateway pages (KNET, credit card).
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * cart/@self with its free gifts, promotion codes and shipping charge; the cart edits; the bank customer group;
 * shipping info, payment instructions, precheckout and checkout; the payment calls and pages. Totals are computed on
 * every answer from the catalogue's prices, the quantities, the promotion codes and the shipping charge of
 * /checkout.json. A checkout turns the cart into an order kept on its user (State.User.orders, in the form order/{id}
 * answers). The gateway pages answer "not paid" unless a test's own call ({@link CommerceServer#succeedNextPayment})
 * makes the next payment succeed; an order paid online needs a captured payment of its amount.
 */
final class CheckoutCalls {
    private static final String KNET = "/knet/shop";
    private static final String CARD = "/cybersource/shop";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final String[] ADDRESS_FIELDS = {"firstName", "lastName", "email1", "mobilePhone1", "city", "state", "country", "zipCode"};

    private static final class Promotion {
        String code;
        String promotionId;
        String description;
        BigDecimal percent;
        BigDecimal amount;
        BigDecimal minimum;
    }

    private static final class Shipping {
        BigDecimal charge;
        BigDecimal freeFrom;
    }

    private static final class Method {
        String paymentMethodName;
        String description;
    }

    private static final class Data {
        String memberGroup;
        List<Promotion> promotions = new ArrayList<>();
        Shipping shipping;
        List<Method> paymentMethods = new ArrayList<>();
    }

    private static final class Inventory {
        Map<String, Integer> stock = new HashMap<>();
    }

    /** What a cart holds besides its lines. */
    private static final class Extras {
        final List<String> codes = new ArrayList<>();
        final Map<String, String> giftIds = new HashMap<>();   // orderItemId of a line -> orderItemId of its free gift
        final Map<String, String> addresses = new HashMap<>(); // orderItemId -> shipping addressId
        JsonObject instruction;                                // {piId, payMethodId, piAmount, billing_address_id}
        String checked;                                        // the cart as it was at precheckout
    }

    private static final class Payment {
        String id;
        String orderId;
        String userId;
        String method;
        BigDecimal amount;
        String status = "PENDING"; // then CAPTURED, NOT CAPTURED, DECLINED or CANCELLED
        String transactionId = "";
        String authCode = "";
        String reference = "";
        boolean ordered;
    }

    private static final class Totals {
        BigDecimal products = BigDecimal.ZERO;
        BigDecimal adjustment = BigDecimal.ZERO;
        BigDecimal shipping = BigDecimal.ZERO;
        BigDecimal grand = BigDecimal.ZERO;
    }

    private final Catalog catalog;
    private final State state;
    private final Views views;
    private final Data data;
    private final Map<String, Integer> stock;
    private final Map<String, Extras> extras = new HashMap<>();            // orderId -> extras
    private final Map<String, Payment> payments = new LinkedHashMap<>();   // paymentId -> payment
    private final Set<String> members = new HashSet<>();                   // userIds in the bank customer group
    private final AtomicBoolean succeedNext = new AtomicBoolean();
    private int next = 1;

    private CheckoutCalls(Catalog catalog, State state, Views views) {
        this.catalog = catalog;
        this.state = state;
        this.views = views;
        this.data = load("/checkout.json", Data.class);
        this.stock = load("/inventory.json", Inventory.class).stock;
    }

    static CheckoutCalls register(Router router, Catalog catalog, State state, Views views) {
        CheckoutCalls c = new CheckoutCalls(catalog, state, views);
        String api = views.api;
        String cart = api + "/cart/@self";
        router.add("GET", cart, c::cart);
        router.add("PUT", cart + "/update_order_item", c::updateItem);
        router.add("PUT", cart + "/delete_order_item", c::deleteItem);
        router.add("POST", cart + "/assigned_promotion_code", c::addCode);
        router.add("DELETE", cart + "/assigned_promotion_code/{code}", c::removeCode);
        router.add("GET", cart + "/shipping_info", c::shippingInfo);
        router.add("PUT", cart + "/shipping_info", c::setShippingInfo);
        router.add("GET", cart + "/usable_payment_info", c::paymentMethods);
        router.add("DELETE", cart + "/payment_instruction", c::removeInstructions);
        router.add("POST", cart + "/payment_instruction", c::addInstruction);
        router.add("PUT", cart + "/precheckout", c::precheckout);
        router.add("POST", cart + "/checkout", c::checkout);
        router.add("POST", api + "/cart/{orderId}/calculate", c::calculate);
        router.add("GET", api + "/membergroupmanagement/belongsToBBMemberGroup", c::belongs);
        router.add("POST", api + "/membergroupmanagement/addToBBMemberGroup", c::join);
        router.add("DELETE", api + "/membergroupmanagement/removeFromBBMemberGroup", c::leave);
        router.add("POST", api + "/shopPayments/getPaymentUrl", c::paymentUrl);
        router.add("POST", api + "/shopPayments/prePaymentInventoryVerification", c::verifyInventory);
        router.add("POST", api + "/shopPayments/processOnlinePayment", c::processOnlinePayment);
        router.add("POST", api + "/shopPayments/punchoutPaymentCallBackHandler", c::cardCallback);
        router.add("GET", KNET + "/paymentpage.htm", c::knetPage);
        router.add("GET", CARD + "/pay", c::cardPage);
        router.add("GET", CARD + "/submit", c::cardSubmit);
        return c;
    }

    /** The next payment made on a gateway page succeeds (captured, accepted) instead of not. */
    void succeedNextPayment() {
        succeedNext.set(true);
    }

    /** The orders a user has placed (JSON text), oldest first; none for an unknown user. */
    List<String> orders(String userId) {
        List<String> list = new ArrayList<>();
        State.User user = state.users.get(userId);
        if (user != null) user.orders.forEach(o -> list.add(o.toString()));
        return list;
    }

    /** Units of a catalog entry in the placed orders that are not cancelled (they are off the stock). */
    static int ordered(State state, String id) {
        int units = 0;
        for (State.User u : state.users.values()) {
            for (JsonObject order : u.orders) {
                if ("X".equals(str(order, "orderStatus"))) continue;
                for (JsonElement e : order.getAsJsonArray("orderItem")) {
                    if (id.equals(str(e.getAsJsonObject(), "productId"))) units += (int) Double.parseDouble(str(e.getAsJsonObject(), "quantity"));
                }
            }
        }
        return units;
    }

    private static <T> T load(String file, Class<T> type) {
        try (InputStream in = CheckoutCalls.class.getResourceAsStream(file)) {
            if (in == null) throw new IllegalStateException(file.substring(1) + " is not on the classpath (add stubs/data)");
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the cart ----

    /** GET cart/@self: lines, free gifts, promotion codes and totals; a user without a cart (or an emptied one) gets 404. */
    private Reply cart(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        if (cart == null || cart.lines.isEmpty()) return noCart();
        return Reply.ok(cartView(cart));
    }

    private JsonObject cartView(State.Cart cart) {
        Extras x = extras(cart);
        JsonObject body = views.cart(cart); // the lines with their prices
        JsonArray items = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("orderItem")) {
            JsonObject item = e.getAsJsonObject();
            items.add(shipTo(x, item));
            State.Line line = line(cart, str(item, "orderItemId"));
            String gift = giftOf(line.productId);
            if (gift != null) {
                String id = x.giftIds.computeIfAbsent(line.orderItemId, k -> state.newOrderItemId());
                items.add(shipTo(x, Views.obj("orderItemId", id, "productId", gift, "partNumber", catalog.sku(gift).partNumber,
                        "quantity", line.quantity + ".0", "unitPrice", money(BigDecimal.ZERO), "orderItemPrice", money(BigDecimal.ZERO),
                        "currency", catalog.store.currency, "freeGift", "true", "orderItemStatus", "P")));
            }
        }
        body.add("orderItem", items);
        for (String name : new String[] {"recordSetCount", "recordSetTotal"}) body.addProperty(name, String.valueOf(items.size()));
        Totals t = totals(cart);
        body.addProperty("totalProductPrice", money(t.products));
        body.addProperty("totalAdjustment", money(t.adjustment));
        body.addProperty("totalShippingCharge", money(t.shipping));
        body.addProperty("grandTotal", money(t.grand));
        if (!x.codes.isEmpty()) {
            JsonArray codes = new JsonArray();
            for (String code : x.codes) {
                Promotion p = promotion(code);
                JsonObject o = Views.obj("code", p.code);
                o.add("associatedPromotion", Views.array(Views.obj("promotionId", p.promotionId, "description", p.description)));
                codes.add(o);
            }
            body.add("promotionCode", codes);
        }
        return body;
    }

    private static JsonObject shipTo(Extras x, JsonObject item) {
        String addressId = x.addresses.get(str(item, "orderItemId"));
        if (addressId != null) item.addProperty("addressId", addressId);
        return item;
    }

    /** The SKU given free with a product (or SKU) line, when the product names a gift with one SKU. */
    private String giftOf(String productId) {
        Catalog.Sku sku = catalog.sku(productId);
        Catalog.Product p = sku != null ? sku.product : catalog.product(productId);
        Catalog.Product gift = p == null ? null : catalog.product(p.gift);
        return gift != null && gift.skus.size() == 1 ? gift.skus.get(0).id : null;
    }

    private Totals totals(State.Cart cart) {
        Extras x = extras(cart);
        Totals t = new Totals();
        for (State.Line line : cart.lines) {
            t.products = t.products.add(views.unitPrice(line.productId).multiply(BigDecimal.valueOf(line.quantity)));
        }
        BigDecimal discount = BigDecimal.ZERO;
        for (String code : x.codes) {
            Promotion p = promotion(code);
            if (p.percent != null) {
                discount = discount.add(t.products.multiply(p.percent).divide(BigDecimal.valueOf(100)));
            } else if (p.minimum == null || t.products.compareTo(p.minimum) >= 0) {
                discount = discount.add(p.amount);
            }
        }
        t.adjustment = discount.min(t.products).setScale(3, RoundingMode.HALF_UP).negate();
        BigDecimal afterDiscount = t.products.add(t.adjustment);
        if (!x.addresses.isEmpty() && afterDiscount.compareTo(data.shipping.freeFrom) < 0) t.shipping = data.shipping.charge;
        t.grand = afterDiscount.add(t.shipping);
        return t;
    }

    /** PUT cart/@self/update_order_item {orderItem:[{orderItemId, quantity}]}: new quantities, within the stock left. */
    private Reply updateItem(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        if (cart == null || cart.lines.isEmpty()) return noCart();
        JsonElement list = call.json().get("orderItem");
        if (list == null || !list.isJsonArray()) return bad("orderItem is missing.");
        Map<State.Line, Integer> wanted = new LinkedHashMap<>(); // all are checked before any is changed
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            State.Line line = line(cart, str(item, "orderItemId"));
            if (line == null) return unknownItem(str(item, "orderItemId"));
            int quantity;
            try {
                quantity = (int) Double.parseDouble(str(item, "quantity"));
            } catch (NullPointerException | NumberFormatException ex) {
                return bad("The quantity " + str(item, "quantity") + " is not valid.");
            }
            if (quantity < 0) return bad("The quantity " + quantity + " is not valid.");
            Integer left = available(line.productId, cart);
            if (left != null && quantity > left) {
                return Reply.error(400, "_ERR_INSUFFICIENT_INVENTORY", "INSUFFICIENT_INVENTORY",
                        "Only " + left + " of " + name(line.productId) + " can be ordered.");
            }
            wanted.put(line, quantity);
        }
        JsonArray changed = new JsonArray();
        wanted.forEach((line, quantity) -> {
            if (quantity == 0) {
                remove(cart, line);
            } else {
                line.quantity = quantity;
            }
            changed.add(Views.obj("orderItemId", line.orderItemId));
        });
        JsonObject reply = Views.obj("orderId", cart.orderId);
        reply.add("orderItem", changed);
        return Reply.ok(reply);
    }

    /** PUT cart/@self/delete_order_item {orderItemId}: removes a line (its free gift goes with it; a gift alone cannot go). */
    private Reply deleteItem(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        if (cart == null || cart.lines.isEmpty()) return noCart();
        String id = str(call.json(), "orderItemId");
        State.Line line = line(cart, id);
        if (line == null) {
            return extras(cart).giftIds.containsValue(id)
                    ? Reply.error(400, "_ERR_FREE_GIFT", "FREE_GIFT", "A free gift goes with its product and cannot be removed alone.")
                    : unknownItem(id);
        }
        remove(cart, line);
        return Reply.ok(Views.obj("orderId", cart.orderId));
    }

    private void remove(State.Cart cart, State.Line line) {
        Extras x = extras(cart);
        cart.lines.remove(line);
        x.addresses.remove(line.orderItemId);
        String gift = x.giftIds.remove(line.orderItemId);
        if (gift != null) x.addresses.remove(gift);
    }

    /** POST cart/@self/assigned_promotion_code {promoCode}: a code of the data, once per cart. */
    private Reply addCode(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        if (cart == null || cart.lines.isEmpty()) return noCart();
        String code = str(call.json(), "promoCode");
        Promotion p = promotion(code);
        if (p == null) {
            return Reply.error(400, "_ERR_PROMOTION_CODE_INVALID", "PROMOTION_CODE_INVALID", "The promotion code " + code + " is not valid.");
        }
        Extras x = extras(cart);
        if (x.codes.contains(p.code)) {
            return Reply.error(400, "_ERR_PROMOTION_CODE_DUPLICATE", "PROMOTION_CODE_DUPLICATE", "The promotion code " + p.code + " is already applied.");
        }
        x.codes.add(p.code);
        return Reply.json(201, Views.obj("orderId", cart.orderId, "promoCode", p.code));
    }

    /** DELETE cart/@self/assigned_promotion_code/{code}: takes an applied code off. */
    private Reply removeCode(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        Promotion p = promotion(call.var("code"));
        if (cart == null || p == null || !extras(cart).codes.remove(p.code)) {
            return Reply.error(404, "_ERR_PROMOTION_CODE_NOT_APPLIED", "PROMOTION_CODE_NOT_APPLIED",
                    "The promotion code " + call.var("code") + " is not applied to the cart.");
        }
        return Reply.ok(Views.obj("orderId", cart.orderId));
    }

    /** POST cart/{orderId}/calculate: the totals are computed on every answer, so this only checks the order is the user's cart. */
    private Reply calculate(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        if (cart == null || !cart.orderId.equals(call.var("orderId"))) return Reply.notFound("Order " + call.var("orderId"));
        return Reply.ok(Views.obj("orderId", cart.orderId));
    }

    // ---- the bank customer group ----

    /** GET membergroupmanagement/belongsToBBMemberGroup?memberId=: whether the signed-in member is in the group. */
    private Reply belongs(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        if (!s.user.userId.equals(call.param("memberId"))) return notYou();
        JsonObject body = Views.obj("memberGroup", data.memberGroup, "memberId", s.user.userId);
        body.addProperty("result", members.contains(s.user.userId));
        return Reply.ok(body);
    }

    /** POST membergroupmanagement/addToBBMemberGroup?memberId=: joins the group. */
    private Reply join(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        if (!s.user.userId.equals(call.param("memberId"))) return notYou();
        members.add(s.user.userId);
        return Reply.ok(Views.obj("memberGroup", data.memberGroup, "memberId", s.user.userId, "result", "success"));
    }

    /** DELETE membergroupmanagement/removeFromBBMemberGroup?memberId=: leaves the group. */
    private Reply leave(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        if (!s.user.userId.equals(call.param("memberId"))) return notYou();
        members.remove(s.user.userId);
        return Reply.ok(Views.obj("memberGroup", data.memberGroup, "memberId", s.user.userId, "result", "success"));
    }

    // ---- shipping and payment instructions ----

    /** PUT cart/@self/shipping_info {orderItem:[{orderItemId, addressId}]}: ships lines (and gifts) to addresses of the user. */
    private Reply setShippingInfo(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        if (cart == null || cart.lines.isEmpty()) return noCart();
        Extras x = extras(cart);
        JsonElement list = call.json().get("orderItem");
        if (list == null || !list.isJsonArray()) return bad("orderItem is missing.");
        Map<String, String> wanted = new LinkedHashMap<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String id = str(item, "orderItemId");
            if (line(cart, id) == null && !x.giftIds.containsValue(id)) return unknownItem(id);
            String addressId = str(item, "addressId");
            if (address(s.user, addressId) == null) return unknownAddress(addressId);
            wanted.put(id, addressId);
        }
        x.addresses.putAll(wanted);
        JsonArray items = new JsonArray();
        wanted.keySet().forEach(id -> items.add(Views.obj("orderItemId", id)));
        JsonObject reply = Views.obj("orderId", cart.orderId);
        reply.add("orderItem", items);
        return Reply.ok(reply);
    }

    /** GET cart/@self/shipping_info: each line with the fields of its shipping address (none before one is set). */
    private Reply shippingInfo(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        if (cart == null || cart.lines.isEmpty()) return noCart();
        JsonArray items = new JsonArray();
        for (JsonElement e : cartView(cart).getAsJsonArray("orderItem")) {
            JsonObject item = Views.obj("orderItemId", str(e.getAsJsonObject(), "orderItemId"));
            JsonObject address = address(s.user, str(e.getAsJsonObject(), "addressId"));
            if (address != null) addressFields(address, item);
            items.add(item);
        }
        JsonObject body = Views.obj("orderId", cart.orderId);
        body.add("orderItem", items);
        return Reply.ok(body);
    }

    /** GET cart/@self/usable_payment_info: the payment methods of the data. */
    private Reply paymentMethods(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        if (cart == null || cart.lines.isEmpty()) return noCart();
        JsonArray methods = new JsonArray();
        for (Method m : data.paymentMethods) {
            methods.add(Views.obj("paymentMethodName", m.paymentMethodName, "description", m.description));
        }
        JsonObject body = Views.obj("orderId", cart.orderId);
        body.add("usablePaymentInformation", methods);
        return Reply.ok(body);
    }

    /** DELETE cart/@self/payment_instruction: removes the cart's payment instruction, if any. */
    private Reply removeInstructions(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        if (cart == null || cart.lines.isEmpty()) return noCart();
        extras(cart).instruction = null;
        return Reply.ok(Views.obj("orderId", cart.orderId));
    }

    /** POST cart/@self/payment_instruction {billing_address_id, piAmount, payMethodId}: the amount must be the grand total. */
    private Reply addInstruction(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        if (cart == null || cart.lines.isEmpty()) return noCart();
        JsonObject body = call.json();
        Method method = method(str(body, "payMethodId"));
        if (method == null) {
            return Reply.error(400, "_ERR_PAYMENT_METHOD_INVALID", "PAYMENT_METHOD_INVALID", "The payment method " + str(body, "payMethodId") + " is not offered.");
        }
        if (address(s.user, str(body, "billing_address_id")) == null) return unknownAddress(str(body, "billing_address_id"));
        BigDecimal grand = totals(cart).grand;
        if (!sameAmount(str(body, "piAmount"), grand)) {
            return Reply.error(400, "_ERR_PAYMENT_AMOUNT", "PAYMENT_AMOUNT", "The amount " + str(body, "piAmount") + " is not the order total " + money(grand) + ".");
        }
        Extras x = extras(cart);
        x.instruction = Views.obj("piId", String.valueOf(90000 + next++), "payMethodId", method.paymentMethodName,
                "piAmount", money(grand), "billing_address_id", str(body, "billing_address_id"));
        JsonObject reply = Views.obj("orderId", cart.orderId);
        reply.add("paymentInstruction", Views.array(Views.obj("piId", str(x.instruction, "piId"))));
        return Reply.json(201, reply);
    }

    /** PUT cart/@self/precheckout {orderId}: the cart is ready when every line ships somewhere and the payment covers the total. */
    private Reply precheckout(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        Reply bad = notReady(cart, str(call.json(), "orderId"));
        if (bad != null) return bad;
        extras(cart).checked = fingerprint(cart);
        return Reply.ok(Views.obj("orderId", cart.orderId));
    }

    /** Why this cart cannot be ordered, or null. */
    private Reply notReady(State.Cart cart, String orderId) {
        if (cart == null || cart.lines.isEmpty()) return noCart();
        if (!cart.orderId.equals(orderId)) return Reply.notFound("Order " + orderId);
        Extras x = extras(cart);
        for (JsonElement e : cartView(cart).getAsJsonArray("orderItem")) {
            if (!x.addresses.containsKey(str(e.getAsJsonObject(), "orderItemId"))) {
                return Reply.error(400, "_ERR_NO_SHIPPING_ADDRESS", "NO_SHIPPING_ADDRESS", "Every item needs a shipping address.");
            }
        }
        if (x.instruction == null || !sameAmount(str(x.instruction, "piAmount"), totals(cart).grand)) {
            return Reply.error(400, "_ERR_NO_PAYMENT_INSTRUCTION", "NO_PAYMENT_INSTRUCTION", "The order total has no payment instruction.");
        }
        return null;
    }

    /** The cart's state at precheckout: lines, gifts, codes, addresses and payment instruction. */
    private String fingerprint(State.Cart cart) {
        Extras x = extras(cart);
        return cartView(cart).toString() + x.instruction;
    }

    /** The cart after a precheckout it has not changed since, or the reason it is not. */
    private Reply checked(State.Cart cart, String orderId) {
        Reply bad = notReady(cart, orderId);
        if (bad != null) return bad;
        if (!fingerprint(cart).equals(extras(cart).checked)) {
            return Reply.error(400, "_ERR_NOT_PRECHECKED", "NOT_PRECHECKED", "The cart changed after precheckout.");
        }
        return null;
    }

    // ---- checkout and payments ----

    /**
     * POST cart/@self/checkout {orderId}: places the prechecked cart as an order, "I" (submitted) for cash on delivery,
     * "M" (payment in process) for an online payment, which needs a captured payment of the total first.
     */
    private Reply checkout(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        Reply bad = checked(cart, str(call.json(), "orderId"));
        if (bad != null) return bad;
        Extras x = extras(cart);
        String method = str(x.instruction, "payMethodId");
        Payment paid = null;
        if (!"COD".equals(method)) {
            BigDecimal grand = totals(cart).grand;
            for (Payment p : payments.values()) {
                if (p.orderId.equals(cart.orderId) && p.method.equals(method) && p.status.equals("CAPTURED") && !p.ordered
                        && p.amount.compareTo(grand) == 0) paid = p;
            }
            if (paid == null) {
                return Reply.error(400, "_ERR_PAYMENT_NOT_RECEIVED", "PAYMENT_NOT_RECEIVED", "No payment of the order total was received.");
            }
            paid.ordered = true;
        }
        JsonObject order = cartView(cart);
        String now = TIME.format(Instant.now());
        order.addProperty("orderStatus", paid == null ? "I" : "M");
        order.addProperty("placedDate", now);
        order.addProperty("lastUpdateDate", now);
        order.addProperty("buyerId", s.user.userId);
        order.addProperty("resourceName", "order");
        order.addProperty("totalAdjustmentCurrency", catalog.store.currency);
        for (JsonElement e : order.getAsJsonArray("orderItem")) {
            addressFields(address(s.user, str(e.getAsJsonObject(), "addressId")), e.getAsJsonObject());
        }
        JsonObject pi = Views.obj("piId", str(x.instruction, "piId"), "payMethodId", method, "piAmount", str(x.instruction, "piAmount"),
                "piDescription", method(method).description, "piStatus", paid == null ? "Pending" : "Approved");
        addressFields(address(s.user, str(x.instruction, "billing_address_id")), pi);
        pi.add("protocolData", new JsonArray());
        order.add("paymentInstruction", Views.array(pi));
        s.user.orders.add(order);
        s.user.cart = null;
        extras.remove(cart.orderId);
        return Reply.json(201, Views.obj("orderId", str(order, "orderId")));
    }

    /** POST shopPayments/getPaymentUrl {paymentMethod, orderId, ...}: nothing to pay online for COD, the KNET page for SimplePunchout. */
    private Reply paymentUrl(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        JsonObject body = call.json();
        Reply bad = checked(cart, str(body, "orderId"));
        if (bad != null) return bad;
        String method = str(extras(cart).instruction, "payMethodId");
        if (!method.equalsIgnoreCase(str(body, "paymentMethod"))) {
            return Reply.error(400, "_ERR_PAYMENT_METHOD_MISMATCH", "PAYMENT_METHOD_MISMATCH", "The order is to be paid by " + method + ".");
        }
        if (method.equals("COD")) return Reply.ok(Views.obj("orderId", cart.orderId, "paymentMethod", method));
        if (!method.equals("SimplePunchout")) {
            return Reply.error(400, "_ERR_PAYMENT_METHOD_MISMATCH", "PAYMENT_METHOD_MISMATCH", method + " is paid after prePaymentInventoryVerification.");
        }
        Payment p = newPayment(s.user, cart, method);
        return Reply.ok(Views.obj("orderId", cart.orderId, "paymentId", p.id, "url", Views.SHOP + KNET + "/paymentpage.htm?paymentid=" + p.id));
    }

    /** POST shopPayments/prePaymentInventoryVerification {orderId, ...}: the credit card page, when the stock covers the cart. */
    private Reply verifyInventory(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        State.Cart cart = s.user.cart;
        Reply bad = checked(cart, str(call.json(), "orderId"));
        if (bad != null) return bad;
        String method = str(extras(cart).instruction, "payMethodId");
        if (!method.equals("CyberSource")) {
            return Reply.error(400, "_ERR_PAYMENT_METHOD_MISMATCH", "PAYMENT_METHOD_MISMATCH", "The order is to be paid by " + method + ".");
        }
        for (State.Line line : cart.lines) {
            Integer left = available(line.productId, cart);
            if (left != null && line.quantity > left) {
                return Reply.error(400, "_ERR_INSUFFICIENT_INVENTORY", "INSUFFICIENT_INVENTORY", "Only " + left + " of " + name(line.productId) + " are left.");
            }
        }
        Payment p = newPayment(s.user, cart, method);
        return Reply.ok(Views.obj("orderId", cart.orderId, "success", "true", "successURL", Views.SHOP + CARD + "/pay?paymentid=" + p.id));
    }

    private Payment newPayment(State.User user, State.Cart cart, String method) {
        Payment p = new Payment();
        int n = next++;
        p.id = String.valueOf(700000000000L + n);
        p.orderId = cart.orderId;
        p.userId = user.userId;
        p.method = method;
        p.amount = totals(cart).grand;
        p.transactionId = String.valueOf(4100000000L + n);
        payments.put(p.id, p);
        return p;
    }

    /** POST shopPayments/processOnlinePayment {the KNET redirect's values}: records a captured payment on its placed order ("C"). */
    private Reply processOnlinePayment(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        JsonObject body = call.json();
        Payment p = payments.get(str(body, "paymentid"));
        if (p == null || !p.userId.equals(s.user.userId) || !p.transactionId.equals(str(body, "tran_id"))) return Reply.notFound("Payment " + str(body, "paymentid"));
        return settle(s.user, p, body);
    }

    /**
     * POST shopPayments/punchoutPaymentCallBackHandler {the card page's redirect values, orderId, reason_code?}: an accepted
     * payment is recorded on its placed order ("C"); a cancelled or declined one leaves the cart as it is.
     */
    private Reply cardCallback(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        JsonObject body = call.json();
        Payment p = payments.get(str(body, "req_reference_number"));
        if (p == null || !p.userId.equals(s.user.userId) || !p.transactionId.equals(str(body, "transaction_id"))) {
            return Reply.notFound("Payment " + str(body, "req_reference_number"));
        }
        if ("CANCEL".equals(str(body, "reason_code")) || !"ACCEPT".equals(str(body, "decision"))) {
            if (p.status.equals("PENDING")) p.status = "CANCELLED";
            return Reply.ok(Views.obj("orderId", p.orderId, "result", p.status));
        }
        return settle(s.user, p, body);
    }

    private Reply settle(State.User user, Payment p, JsonObject values) {
        JsonObject order = null;
        for (JsonObject o : user.orders) {
            if (o.get("orderId").getAsString().equals(p.orderId)) order = o;
        }
        if (!p.status.equals("CAPTURED") || !p.ordered || order == null || !"M".equals(str(order, "orderStatus"))) {
            return Reply.error(400, "_ERR_PAYMENT_NOT_RECEIVED", "PAYMENT_NOT_RECEIVED", "Payment " + p.id + " has not paid a placed order.");
        }
        order.addProperty("orderStatus", "C");
        order.addProperty("lastUpdateDate", TIME.format(Instant.now()));
        JsonArray protocol = order.getAsJsonArray("paymentInstruction").get(0).getAsJsonObject().getAsJsonArray("protocolData");
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            if (e.getValue().isJsonPrimitive()) protocol.add(Views.obj("name", e.getKey(), "value", e.getValue().getAsString()));
        }
        return Reply.ok(Views.obj("orderId", p.orderId, "orderStatus", "C"));
    }

    // ---- the gateway pages ----

    /** GET knet/shop/paymentpage.htm?paymentid[&action=pay|cancel]: the page, then the decision, redirected to the shop. */
    private Reply knetPage(Call call) {
        Payment p = payments.get(call.param("paymentid"));
        if (p == null || !p.method.equals("SimplePunchout")) return html(404, "<p>Unknown payment.</p>");
        String action = call.param("action");
        if (action == null) {
            String link = "paymentpage.htm?paymentid=" + p.id + "&amp;action=";
            // A real payment page collects the payer's card or bank details. This page only shows
            // the order and amount with Pay and Cancel links, which come back to this handler with
            // an action parameter.
            return html(200, "<h1>KNET payment (stand-in)</h1><p>Order " + p.orderId + ": " + money(p.amount) + "</p>"
                    + "<p><a href=\"" + link + "pay\">Pay</a> <a href=\"" + link + "cancel\">Cancel</a></p>");
        }
        String result = decide(p, action.equals("cancel"), "CAPTURED", "NOT CAPTURED");
        String query = "orderId=" + p.orderId + "&paymentid=" + p.id + "&result=" + result.replace(' ', '+');
        String target = result.equals("CAPTURED")
                ? "OrderProcessServiceOrderSubmit?" + query + "&tran_id=" + p.transactionId + "&auth=" + p.authCode + "&ref=" + p.reference
                : "OrderPaymentFailedView?" + query;
        return redirect(Views.SERVLET + target);
    }

    /** GET cybersource/shop/pay?paymentid: the credit card page with a Pay and a Cancel link. */
    private Reply cardPage(Call call) {
        Payment p = payments.get(call.param("paymentid"));
        if (p == null || !p.method.equals("CyberSource")) return html(404, "<p>Unknown payment.</p>");
        String link = "submit?paymentid=" + p.id;
        // Like the page above, this card page asks for no card details: its two links go straight
        // to cardSubmit.
        return html(200, "<h1>Card payment (stand-in)</h1><p>Order " + p.orderId + ": " + money(p.amount) + "</p>"
                + "<p><a href=\"" + link + "\">Pay</a> <a href=\"" + link + "&amp;cancel=true\">Cancel</a></p>");
    }

    /** GET cybersource/shop/submit?paymentid[&cancel=true]: decides and redirects to the shop's order summary with the decision. */
    private Reply cardSubmit(Call call) {
        Payment p = payments.get(call.param("paymentid"));
        if (p == null || !p.method.equals("CyberSource")) return html(404, "<p>Unknown payment.</p>");
        String status = decide(p, "true".equals(call.param("cancel")), "CAPTURED", "DECLINED");
        String decision = status.equals("CAPTURED") ? "ACCEPT" : status.equals("CANCELLED") ? "CANCEL" : "DECLINE";
        return redirect(Views.SERVLET + "SingleShipmentOrderSummaryView?orderId=" + p.orderId + "&decision=" + decision
                + "&req_reference_number=" + p.id + "&transaction_id=" + p.transactionId + "&auth_code=" + p.authCode
                + "&krypto=" + state.token() + "&ddkey=" + state.token());
    }

    /** Decides a pending payment: cancelled, paid when a test asked for it, else not paid; a decided one keeps its status. */
    private String decide(Payment p, boolean cancel, String paid, String notPaid) {
        // A real payment gateway settles against the payer's bank or card; this stub never charges
        // anything. The outcome depends only on the cancel flag and the one-shot succeedNext flag.
        // Because getAndSet(false) clears that flag, one call to succeedNextPayment makes exactly
        // one later pending payment succeed, whichever page decides it first. A payment that is
        // already decided returns its stored status, so opening a page again never changes it.
        if (!p.status.equals("PENDING")) return p.status;
        if (cancel) {
            p.status = "CANCELLED";
        } else if (succeedNext.getAndSet(false)) {
            p.status = paid;
            // A real gateway gets the authorisation code and reference from the issuer. Here both
            // are computed from the payment id, so the same payment id always gives the same
            // values.
            p.authCode = String.valueOf(100000 + Integer.parseInt(p.id.substring(p.id.length() - 3)) * 7919 % 900000);
            p.reference = String.valueOf(600000000000L + Long.parseLong(p.id) % 1000000);
        } else {
            p.status = notPaid;
        }
        return p.status;
    }

    // ---- helpers ----

    private Extras extras(State.Cart cart) {
        return extras.computeIfAbsent(cart.orderId, k -> new Extras());
    }

    private static State.Line line(State.Cart cart, String orderItemId) {
        for (State.Line l : cart.lines) {
            if (l.orderItemId.equals(orderItemId)) return l;
        }
        return null;
    }

    private Promotion promotion(String code) {
        for (Promotion p : data.promotions) {
            if (p.code.equalsIgnoreCase(String.valueOf(code).trim())) return p;
        }
        return null;
    }

    private Method method(String name) {
        for (Method m : data.paymentMethods) {
            if (m.paymentMethodName.equals(name)) return m;
        }
        return null;
    }

    /** Units of a SKU this cart may hold: the stock less the other carts and the placed orders; null for a bundle. */
    private Integer available(String id, State.Cart cart) {
        if (catalog.sku(id) == null) return null;
        int units = stock.getOrDefault(id, 0) - ordered(state, id);
        for (State.User u : state.users.values()) {
            if (u.cart == null || u.cart == cart) continue;
            for (State.Line line : u.cart.lines) {
                if (line.productId.equals(id)) units -= line.quantity;
            }
        }
        return Math.max(0, units);
    }

    private String name(String id) {
        Catalog.Sku sku = catalog.sku(id);
        return sku != null ? sku.product.name : catalog.product(id).name;
    }

    /** The registration address (when it has a type) and the contacts of a user, as person/@self holds them. */
    private static JsonObject address(State.User user, String addressId) {
        if (addressId == null) return null;
        List<JsonObject> list = new ArrayList<>();
        if (!String.valueOf(str(user.profile, "addressType")).isBlank()) list.add(user.profile);
        JsonElement contacts = user.profile.get("contact");
        if (contacts != null && contacts.isJsonArray()) {
            for (JsonElement e : contacts.getAsJsonArray()) {
                if (e.isJsonObject()) list.add(e.getAsJsonObject());
            }
        }
        for (JsonObject a : list) {
            if (addressId.equals(str(a, "addressId"))) return a;
        }
        return null;
    }

    private static void addressFields(JsonObject address, JsonObject into) {
        if (address == null) return;
        into.addProperty("addressId", str(address, "addressId"));
        into.addProperty("nickName", str(address, "nickName"));
        for (String name : ADDRESS_FIELDS) {
            String v = str(address, name);
            if (v != null) into.addProperty(name, v);
        }
        if (str(address, "zipCode") != null) into.addProperty("postalCode", str(address, "zipCode"));
        JsonElement lines = address.get("addressLine");
        into.add("addressLine", lines != null && lines.isJsonArray() ? lines.deepCopy() : new JsonArray());
    }

    private static boolean sameAmount(String amount, BigDecimal total) {
        try {
            return new BigDecimal(amount.trim()).compareTo(total) == 0;
        } catch (NullPointerException | NumberFormatException e) {
            return false;
        }
    }

    private String money(BigDecimal amount) {
        return views.money(amount);
    }

    private static Reply noCart() {
        return Reply.error(404, "_ERR_CART_NOT_FOUND", "CART_NOT_FOUND", "The current user has no shopping cart.");
    }

    private static Reply bad(String message) {
        return Reply.error(400, "_ERR_BAD_REQUEST", "BAD_REQUEST", message);
    }

    private static Reply unknownItem(String id) {
        return Reply.error(404, "_ERR_ORDER_ITEM_NOT_FOUND", "ORDER_ITEM_NOT_FOUND", "The order item " + id + " is not in the cart.");
    }

    private static Reply unknownAddress(String id) {
        return Reply.error(400, "_ERR_ADDRESS_NOT_FOUND", "ADDRESS_NOT_FOUND", "The address " + id + " is not one of the user's addresses.");
    }

    private static Reply notYou() {
        return Reply.error(403, "_ERR_NOT_AUTHORIZED", "NOT_AUTHORIZED", "Only the signed-in member's own group membership can be read or changed.");
    }

    private static Reply redirect(String location) {
        return new Reply(302, "text/html; charset=UTF-8", new byte[0]).header("Location", location);
    }

    private static Reply html(int status, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head><body>" + body + "</body></html>";
        return new Reply(status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
