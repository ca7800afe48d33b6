// Stand-in for the commerce server's catalogue and content store: the data file (catalog.json) read once at start.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The data file, loaded from the classpath ("/catalog.json"), with look-ups by id. */
final class Catalog {

    static final class Store {
        String storeId;
        String catalogId;
        String currency;
    }

    static final class Category {
        String id;
        String identifier;
        String name;
        String image;
        List<Category> children = new ArrayList<>();
        transient Category parent;
    }

    static final class Attribute {
        String identifier;
        String name;
        String usage; // "Descriptive" or "Defining"
        List<String> values = new ArrayList<>();
    }

    static final class Sku {
        String id;
        String partNumber;
        Map<String, String> defining = new LinkedHashMap<>(); // Defining attribute identifier -> value
        BigDecimal listPrice; // optional, else the product's
        BigDecimal offerPrice;
        transient Product product;
    }

    static final class Product {
        String id;
        String partNumber;
        String name;
        String category;
        String type = "ProductBean"; // "PackageBean" = bundle
        String shortDescription;
        String longDescription;
        String image;
        BigDecimal listPrice; // optional: without it the product has its offer price only
        BigDecimal offerPrice;
        BigDecimal cashBack = BigDecimal.ZERO;
        String gift = "0";
        String promotion; // optional: a promotion that has a short description only
        List<Attribute> attributes = new ArrayList<>();
        List<Sku> skus = new ArrayList<>();
        List<String> components = new ArrayList<>();
        List<String> angles = new ArrayList<>(); // more images of the product (angle views), after image
    }

    /** One entry of an espot: exactly one of product, category, linkTo (+id, image) or text. */
    static final class SpotEntry {
        String product;
        String category;
        String linkTo; // "category", "product" or "search"
        String id;
        String image;
        String text;
    }

    static final class Area {
        String code;
        String displayName;
    }

    static final class Country {
        String code;
        String displayName;
        String callingCode;
        List<Area> states = new ArrayList<>();
    }

    static final class Shopper {
        String logonId;
        String password;
        int loyaltyPoints;
        JsonObject profile = new JsonObject();
    }

    Store store;
    List<Category> categories = new ArrayList<>();
    List<Product> products = new ArrayList<>();
    Map<String, List<SpotEntry>> espots = new LinkedHashMap<>();
    List<Country> countries = new ArrayList<>();
    List<Shopper> shoppers = new ArrayList<>();
    Map<String, String> images = new LinkedHashMap<>(); // served path -> placeholder file

    private transient Map<String, Category> categoryById;
    private transient Map<String, Product> productById;
    private transient Map<String, Sku> skuById;

    static Catalog load() {
        try (InputStream in = Catalog.class.getResourceAsStream("/catalog.json")) {
            if (in == null) {
                throw new IllegalStateException("catalog.json is not on the classpath (add stubs/data)");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            Catalog catalog = new Gson().fromJson(reader, Catalog.class);
            catalog.index();
            return catalog;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a placeholder image from the classpath ("/placeholders/NAME"). */
    static byte[] placeholder(String file) {
        try (InputStream in = Catalog.class.getResourceAsStream("/placeholders/" + file)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private void index() {
        categoryById = new HashMap<>();
        for (Category top : categories) {
            categoryById.put(top.id, top);
            for (Category child : top.children) {
                child.parent = top;
                categoryById.put(child.id, child);
            }
        }
        productById = new HashMap<>();
        skuById = new HashMap<>();
        for (Product p : products) {
            productById.put(p.id, p);
            for (Sku s : p.skus) {
                s.product = p;
                skuById.put(s.id, s);
            }
        }
        check();
    }

    /** Fails at start when the data names an unknown product, category or image. */
    private void check() {
        List<String> paths = new ArrayList<>();
        for (Category c : categoryById.values()) {
            if (c.image != null) paths.add(c.image);
        }
        for (Product p : products) {
            paths.add(p.image);
            paths.addAll(p.angles);
            require(p.category == null || categoryById.containsKey(p.category), "category " + p.category);
            for (String c : p.components) require(productById.containsKey(c), "component " + c);
        }
        for (Map.Entry<String, List<SpotEntry>> spot : espots.entrySet()) {
            for (SpotEntry e : spot.getValue()) {
                if (e.product != null) require(productById.containsKey(e.product), spot.getKey() + " product " + e.product);
                if (e.category != null) require(categoryById.containsKey(e.category) && categoryById.get(e.category).image != null,
                        spot.getKey() + " category (with an image) " + e.category);
                if (e.linkTo != null) require(e.image != null && e.id != null, spot.getKey() + " link (with id and image) " + e.linkTo);
                if ("category".equals(e.linkTo)) require(categoryById.containsKey(e.id), spot.getKey() + " link " + e.id);
                if ("product".equals(e.linkTo)) require(productById.containsKey(e.id), spot.getKey() + " link " + e.id);
                if (e.image != null) paths.add(e.image);
            }
        }
        for (String path : paths) {
            require(images.containsKey(path), "image " + path);
        }
        for (String file : images.values()) {
            require(placeholder(file) != null, "placeholder " + file);
        }
    }

    private static void require(boolean ok, String what) {
        if (!ok) {
            throw new IllegalStateException("catalog.json names an unknown " + what);
        }
    }

    Category category(String id) {
        return categoryById.get(id);
    }

    Product product(String id) {
        return productById.get(id);
    }

    Sku sku(String id) {
        return skuById.get(id);
    }

    Country country(String code) {
        for (Country c : countries) {
            if (c.code.equalsIgnoreCase(code)) return c;
        }
        return null;
    }

    BigDecimal listPrice(Sku s) {
        return s.listPrice != null ? s.listPrice : s.product.listPrice;
    }

    BigDecimal offerPrice(Sku s) {
        return s.offerPrice != null ? s.offerPrice : s.product.offerPrice;
    }
}
