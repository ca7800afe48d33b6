// Stand-in for the commerce server's response formats: espots, catalog entry and category views, carts, countries.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Builds the JSON the app reads, from the catalogue and the state. Field names follow the app's readers. */
final class Views {
    static final String SHOP = "https://www.shop.example";
    static final String SERVLET = SHOP + "/webapp/wcs/stores/servlet/";

    private final Catalog catalog;
    final String api; // "/wcs/resources/store/{storeId}"

    Views(Catalog catalog) {
        this.catalog = catalog;
        this.api = "/wcs/resources/store/" + catalog.store.storeId;
    }

    String money(BigDecimal amount) {
        return amount.setScale(3, RoundingMode.HALF_UP).toPlainString();
    }

    private String storeQuery() {
        return "storeId=" + catalog.store.storeId + "&catalogId=" + catalog.store.catalogId + "&langId=-1";
    }

    // ---- espots (read by MarketingParser) ----

    /** {"MarketingSpotData":[{eSpotName, defaultContentDisplaySequence[], baseMarketingSpotActivityData[]}]}: entry i pairs with activity i. */
    JsonObject espot(String name, List<Catalog.SpotEntry> entries) {
        JsonArray sequence = new JsonArray();
        JsonArray activities = new JsonArray();
        int n = 0;
        for (Catalog.SpotEntry e : entries) {
            n++;
            String format;
            String resultId;
            JsonObject activity;
            if (e.product != null) {
                format = "CatalogEntry";
                resultId = e.product;
                activity = spotProduct(catalog.product(e.product));
            } else if (e.category != null) {
                format = "CatalogGroup";
                resultId = e.category;
                activity = spotCategory(catalog.category(e.category));
            } else {
                format = "MarketingContent";
                resultId = name + "-" + n;
                activity = new JsonObject();
                activity.addProperty("contentId", resultId);
                activity.add("marketingContentDescription", array(obj("language", "-1", "marketingText", marketingText(e))));
            }
            activity.addProperty("baseMarketingSpotDataType", format);
            sequence.add(obj("displaySequence", String.valueOf(n), "resultFormat", format, "resultId", resultId));
            activities.add(activity);
        }
        JsonObject spot = new JsonObject();
        spot.addProperty("eSpotName", name);
        spot.add("defaultContentDisplaySequence", sequence);
        spot.add("baseMarketingSpotActivityData", activities);
        JsonObject body = new JsonObject();
        body.addProperty("resourceName", "espot");
        body.add("MarketingSpotData", array(spot));
        return body;
    }

    /** Plain text, or an HTML link with an image: the app finds the target in the href (its last parameter) and the image in src="/path". */
    private String marketingText(Catalog.SpotEntry e) {
        if (e.linkTo == null) return e.text;
        String href;
        String alt;
        switch (e.linkTo) {
            case "category":
                href = SERVLET + "ProductListingView?" + storeQuery() + "&categoryId=" + e.id;
                alt = catalog.category(e.id).name;
                break;
            case "product":
                href = SERVLET + "ProductDisplay?" + storeQuery() + "&productId=" + e.id;
                alt = catalog.product(e.id).name;
                break;
            default: // search
                href = SERVLET + "SearchDisplay?" + storeQuery() + "&searchTerm=" + URLEncoder.encode(e.id, StandardCharsets.UTF_8);
                alt = e.id;
        }
        return "<a href=\"" + href + "\"><img alt=\"" + html(alt) + "\" src=\"" + e.image + "\"/></a>";
    }

    private JsonObject spotProduct(Catalog.Product p) {
        JsonObject o = new JsonObject();
        o.addProperty("productId", p.id);
        o.addProperty("partNumber", p.partNumber);
        o.addProperty("catalogEntryTypeCode", p.type);
        o.add("description", array(obj("language", "-1", "productName", p.name, "shortDescription", p.shortDescription,
                "fullImage", SHOP + p.image, "thumbnail", SHOP + p.image)));
        o.addProperty("standardPrice", money(p.offerPrice));
        o.addProperty("listPrice", money(p.listPrice != null ? p.listPrice : p.offerPrice));
        o.addProperty("currency", catalog.store.currency);
        return o;
    }

    private JsonObject spotCategory(Catalog.Category c) {
        JsonObject o = new JsonObject();
        o.addProperty("categoryId", c.id);
        o.addProperty("categoryIdentifier", c.identifier);
        JsonObject d = obj("language", "-1", "shortDescription", c.name);
        if (c.image != null) {
            d.addProperty("fullImage", SHOP + c.image);
            d.addProperty("thumbnail", SHOP + c.image);
        }
        o.add("description", array(d));
        return o;
    }

    // ---- category views (HomeActivity drawer) ----

    JsonObject categoryViews(List<Catalog.Category> categories, String requestUrl) {
        JsonArray views = new JsonArray();
        for (Catalog.Category c : categories) {
            JsonObject v = obj("uniqueID", c.id, "identifier", c.identifier, "name", c.name, "shortDescription", c.name);
            if (c.parent != null) v.addProperty("parentCatalogGroupID", c.parent.id);
            if (c.image != null) v.addProperty("thumbnail", c.image.replaceFirst("^/wcsstore/STORE/", ""));
            v.addProperty("resourceId", SHOP + api + "/categoryview/byId/" + c.id + "?catalogId=" + catalog.store.catalogId);
            v.addProperty("productsURL", SHOP + api + "/productview/byCategory/" + c.id + "?catalogId=" + catalog.store.catalogId);
            views.add(v);
        }
        JsonObject body = list(views.size());
        body.addProperty("resourceId", SHOP + requestUrl);
        body.addProperty("resourceName", "categoryview");
        body.add("CatalogGroupView", views);
        return body;
    }

    // ---- catalog entry views (productview/byIdCustom: landing prices, product page) ----

    /** {"results":{"catalogEntryView":[view]}, "displayPromotion":{CashBack, GiftPromotion}, "results1":[]}. */
    JsonObject entryDetails(String id) {
        Catalog.Product p = catalog.product(id);
        Catalog.Sku sku = p == null ? catalog.sku(id) : null;
        if (p == null && sku == null) return null;
        Catalog.Product owner = p != null ? p : sku.product;
        JsonObject results = list(1);
        results.add("catalogEntryView", array(p != null ? productView(p) : skuView(sku)));
        JsonObject body = new JsonObject();
        body.add("results", results);
        body.add("displayPromotion", obj("CashBack", owner.cashBack.toPlainString(), "GiftPromotion", owner.gift));
        body.add("results1", ProductCalls.categoryPath(catalog, owner.category)); // the last one names the merchandising espot
        return body;
    }

    JsonObject productView(Catalog.Product p) {
        JsonObject v = entryBase(p.id, p.partNumber, p, p.type);
        v.add("price", prices(p.listPrice, p.offerPrice));
        JsonArray attributes = new JsonArray();
        for (Catalog.Attribute a : p.attributes) attributes.add(attribute(a, a.values));
        v.add("attributes", attributes);
        if ("PackageBean".equals(p.type)) {
            JsonArray components = new JsonArray();
            for (String id : p.components) {
                Catalog.Product c = catalog.product(id);
                components.add(obj("uniqueID", c.id, "partNumber", c.partNumber, "name", c.name, "thumbnail", c.image));
            }
            v.add("components", components);
            v.addProperty("hasSingleSKU", false);
            v.addProperty("singleSKUCatalogEntryID", p.id); // a bundle is bought (and counted in stock) as itself
            v.addProperty("numberOfSKUs", "0");
        } else {
            v.addProperty("hasSingleSKU", p.skus.size() == 1);
            if (p.skus.size() == 1) v.addProperty("singleSKUCatalogEntryID", p.skus.get(0).id);
            v.addProperty("numberOfSKUs", String.valueOf(p.skus.size()));
            JsonArray skus = new JsonArray();
            for (Catalog.Sku s : p.skus) skus.add(skuView(s));
            v.add("sKUs", skus);
        }
        return v;
    }

    JsonObject skuView(Catalog.Sku s) {
        Catalog.Product p = s.product;
        JsonObject v = entryBase(s.id, s.partNumber, p, "ItemBean");
        v.addProperty("parentProductID", p.id);
        v.add("price", prices(catalog.listPrice(s), catalog.offerPrice(s)));
        JsonArray attributes = new JsonArray();
        for (Catalog.Attribute a : p.attributes) {
            if ("Defining".equals(a.usage) && s.defining.containsKey(a.identifier)) {
                attributes.add(attribute(a, List.of(s.defining.get(a.identifier))));
            }
        }
        v.add("attributes", attributes);
        return v;
    }

    private JsonObject entryBase(String id, String partNumber, Catalog.Product p, String type) {
        JsonObject v = obj("uniqueID", id, "partNumber", partNumber, "name", p.name, "catalogEntryTypeCode", type,
                "shortDescription", p.shortDescription, "longDescription", p.longDescription,
                "thumbnail", p.image, "fullImage", p.image, "parentCategoryID", p.category, "buyable", "true");
        String asset = p.image.replaceFirst("^/wcsstore/", ""); // attachment paths are relative to /wcsstore/
        v.add("attachments", array(obj("usage", "ANGLEIMAGES_FULLIMAGE", "attachmentAssetPath", asset),
                obj("usage", "ANGLEIMAGES_THUMBNAIL", "attachmentAssetPath", asset)));
        for (String angle : p.angles) {
            String path = angle.replaceFirst("^/wcsstore/", "");
            v.getAsJsonArray("attachments").addAll(array(obj("usage", "ANGLEIMAGES_FULLIMAGE", "attachmentAssetPath", path),
                    obj("usage", "ANGLEIMAGES_THUMBNAIL", "attachmentAssetPath", path)));
        }
        return v;
    }

    /** "Display" = the price before any offer (none without a list price), "Offer" = the price paid. */
    private JsonArray prices(BigDecimal list, BigDecimal offer) {
        String currency = catalog.store.currency;
        if (list == null) return array(obj("usage", "Offer", "value", money(offer), "currency", currency));
        return array(obj("usage", "Display", "value", money(list), "currency", currency),
                obj("usage", "Offer", "value", money(offer), "currency", currency));
    }

    private JsonObject attribute(Catalog.Attribute a, List<String> values) {
        JsonObject o = obj("identifier", a.identifier, "name", a.name, "usage", a.usage, "displayable", "true");
        JsonArray vs = new JsonArray();
        for (String value : values) {
            vs.add(obj("value", value, "uniqueID", a.identifier + "_" + (a.values.indexOf(value) + 1)));
        }
        o.add("values", vs);
        return o;
    }

    // ---- cart (cart/@self) ----

    BigDecimal unitPrice(String productId) {
        Catalog.Sku s = catalog.sku(productId);
        return s != null ? catalog.offerPrice(s) : catalog.product(productId).offerPrice;
    }

    JsonObject cart(State.Cart cart) {
        String currency = catalog.store.currency;
        BigDecimal total = BigDecimal.ZERO;
        JsonArray items = new JsonArray();
        for (State.Line line : cart.lines) {
            BigDecimal unit = unitPrice(line.productId);
            BigDecimal price = unit.multiply(BigDecimal.valueOf(line.quantity));
            total = total.add(price);
            Catalog.Sku s = catalog.sku(line.productId);
            String partNumber = s != null ? s.partNumber : catalog.product(line.productId).partNumber;
            items.add(obj("orderItemId", line.orderItemId, "productId", line.productId, "partNumber", partNumber,
                    "quantity", line.quantity + ".0", "unitPrice", money(unit), "orderItemPrice", money(price),
                    "currency", currency, "freeGift", "false", "orderItemStatus", "P"));
        }
        JsonObject body = list(items.size());
        body.addProperty("orderId", cart.orderId);
        body.addProperty("orderStatus", "P");
        body.addProperty("totalProductPrice", money(total));
        // Adjustment, shipping charge, sales tax and shipping tax are always zero here, so the
        // grand total always equals the product total, where a real commerce server works these
        // amounts out from its promotions, shipping and tax setup.
        body.addProperty("totalAdjustment", money(BigDecimal.ZERO));
        body.addProperty("totalShippingCharge", money(BigDecimal.ZERO));
        body.addProperty("totalSalesTax", money(BigDecimal.ZERO));
        body.addProperty("totalShippingTax", money(BigDecimal.ZERO));
        body.addProperty("grandTotal", money(total));
        body.addProperty("grandTotalCurrency", currency);
        body.addProperty("totalProductPriceCurrency", currency);
        body.add("orderItem", items);
        return body;
    }

    // ---- countries (country_state_list) ----

    JsonObject countries(String code) {
        JsonArray list = new JsonArray();
        for (Catalog.Country c : catalog.countries) {
            if (code != null && !code.isEmpty() && !c.code.equalsIgnoreCase(code)) continue;
            JsonArray states = new JsonArray();
            for (Catalog.Area s : c.states) states.add(obj("code", s.code, "displayName", s.displayName));
            JsonObject o = obj("code", c.code, "displayName", c.displayName, "callingCode", c.callingCode);
            o.add("states", states);
            list.add(o);
        }
        JsonObject body = new JsonObject();
        body.add("countries", list);
        return body;
    }

    // ---- helpers ----

    static JsonObject list(int count) {
        return obj("recordSetCount", String.valueOf(count), "recordSetStartNumber", "0",
                "recordSetTotal", String.valueOf(count), "recordSetComplete", "true");
    }

    /** An object from name/value pairs; null values are left out. */
    static JsonObject obj(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    static JsonArray array(JsonObject... items) {
        JsonArray a = new JsonArray();
        for (JsonObject item : items) a.add(item);
        return a;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
