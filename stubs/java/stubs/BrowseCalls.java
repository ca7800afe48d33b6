// Stand-in for the commerce server's browsing calls (gaps/checkout3.md E11, E12): product search and listing with sort and facets, keyword suggestions.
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
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Registers the browsing calls; their data is the catalogue plus /browse.json (brands, price ranges). The promotions of list rows (associated_promotion) are ProductCalls'. */
final class BrowseCalls {
    private static final Pattern BRAND = Pattern.compile("mfName_ntk_cs:\"(.*)\"");
    private static final Pattern RANGE = Pattern.compile("OfferPrice_KWD:\\(\\s*(\\*|[\\d.]+)\\s*TO\\s*(\\*|[\\d.]+)\\s*\\)");

    static final class Data {
        Map<String, String> brands = new LinkedHashMap<>();
        List<BigDecimal[]> priceRanges = new ArrayList<>();
    }

    private final Catalog catalog;
    private final Views views;
    private final Data data;

    private BrowseCalls(Catalog catalog, Views views, Data data) {
        this.catalog = catalog;
        this.views = views;
        this.data = data;
    }

    static void register(Router router, Catalog catalog, State state, Views views) {
        BrowseCalls c = new BrowseCalls(catalog, views, load());
        String api = views.api;
        router.add("GET", api + "/sitecontent/bySearchTermCustom", c::search);
        router.add("GET", api + "/sitecontent/keywordSuggestionsByTerm", c::suggestions);
    }

    private static Data load() {
        try (InputStream in = BrowseCalls.class.getResourceAsStream("/browse.json")) {
            if (in == null) throw new IllegalStateException("browse.json is not on the classpath (add stubs/data)");
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- bySearchTermCustom ----

    /**
     * GET sitecontent/bySearchTermCustom?searchKey={words|*}[&categoryId=][&orderBy=0..4][&facet=...]&pageNumber&pageSize:
     * the products matching every word (name, description, part number, brand) in the category and its
     * sub-categories, narrowed by the chosen facet values, in the asked order, with the facets of the result.
     */
    private Reply search(Call call) {
        String key = call.param("searchKey");
        if (key == null || key.isBlank()) return Reply.error(400, "_ERR_BAD_REQUEST", "BAD_REQUEST", "searchKey is missing.");
        String categoryId = call.param("categoryId");
        Catalog.Category category = categoryId == null || categoryId.isEmpty() ? null : catalog.category(categoryId);
        if (categoryId != null && !categoryId.isEmpty() && category == null) return Reply.notFound("Category " + categoryId);
        List<String> words = key.trim().equals("*") ? List.of() : words(key);

        List<Catalog.Product> found = new ArrayList<>();
        for (Catalog.Product p : catalog.products) {
            if ((category == null || inCategory(p, category)) && score(p, words) > 0) found.add(p);
        }
        for (String facet : call.query.getOrDefault("facet", List.of())) {
            found.removeIf(p -> !facetHolds(p, facet));
        }
        found.sort(order(call.param("orderBy"), words));

        int size = intParam(call.param("pageSize"), 100);
        int page = Math.max(1, intParam(call.param("pageNumber"), 1));
        List<Catalog.Product> shown = found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size));
        JsonArray entries = new JsonArray();
        for (Catalog.Product p : shown) {
            JsonObject v = views.productView(p);
            v.add("displayPromotion", Views.obj("CashBack", p.cashBack.toPlainString(), "GiftPromotion", p.gift));
            entries.add(v);
        }
        JsonObject results = Views.list(shown.size());
        results.addProperty("recordSetTotal", String.valueOf(found.size()));
        results.addProperty("recordSetStartNumber", String.valueOf((page - 1) * size));
        results.add("breadCrumbTrailEntryView", breadcrumbs(category, key));
        results.add("catalogEntryView", entries);
        results.add("facetView", facets(found, category));
        JsonObject body = new JsonObject();
        body.add("results", results);
        return Reply.ok(body);
    }

    /** Words of a term: spaces arrive as spaces, '+' or ':' (the app sends a space as %3A); '&' and '#' part words too. */
    private static List<String> words(String term) {
        List<String> out = new ArrayList<>();
        for (String w : term.toLowerCase(Locale.ROOT).split("[\\s:+&#]+")) {
            if (!w.isEmpty()) out.add(w);
        }
        return out;
    }

    private boolean inCategory(Catalog.Product p, Catalog.Category c) {
        for (Catalog.Category at = catalog.category(p.category); at != null; at = at.parent) {
            if (at == c) return true;
        }
        return false;
    }

    /** 0 when a word is missing; else 1 plus two for each word in the name (1 with no words). */
    private int score(Catalog.Product p, List<String> words) {
        String name = p.name.toLowerCase(Locale.ROOT);
        String text = String.join(" ", name, p.shortDescription, p.partNumber, brand(p)).toLowerCase(Locale.ROOT);
        int score = 1;
        for (String w : words) {
            if (!text.contains(w)) return 0;
            if (name.contains(w)) score += 2;
        }
        return score;
    }

    private String brand(Catalog.Product p) {
        return data.brands.getOrDefault(p.id, "");
    }

    /** orderBy 1 brand, 2 name, 3 offer price up, 4 offer price down, else relevance; ties keep catalogue order. */
    private Comparator<Catalog.Product> order(String orderBy, List<String> words) {
        switch (orderBy == null ? "0" : orderBy) {
            case "1":
                return Comparator.comparing(this::brand, String.CASE_INSENSITIVE_ORDER);
            case "2":
                return Comparator.comparing(p -> p.name, String.CASE_INSENSITIVE_ORDER);
            case "3":
                return Comparator.comparing(p -> p.offerPrice);
            case "4":
                return Comparator.comparing((Catalog.Product p) -> p.offerPrice).reversed();
            default:
                return Comparator.comparing((Catalog.Product p) -> score(p, words)).reversed();
        }
    }

    /** A facet value the stand-in gave out holds for the product; any other value ("null", "") narrows nothing. */
    private boolean facetHolds(Catalog.Product p, String facet) {
        Matcher brand = BRAND.matcher(facet);
        if (brand.matches()) return squeeze(brand(p)).equals(squeeze(brand.group(1)));
        Matcher range = RANGE.matcher(facet);
        if (range.matches()) {
            return (range.group(1).equals("*") || p.offerPrice.compareTo(new BigDecimal(range.group(1))) >= 0)
                    && (range.group(2).equals("*") || p.offerPrice.compareTo(new BigDecimal(range.group(2))) < 0);
        }
        return true;
    }

    /** The app strips blanks from facet values before sending them. */
    private static String squeeze(String s) {
        return s.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
    }

    private JsonArray breadcrumbs(Catalog.Category category, String key) {
        JsonArray trail = new JsonArray();
        List<Catalog.Category> path = new ArrayList<>();
        for (Catalog.Category at = category; at != null; at = at.parent) path.add(0, at);
        for (Catalog.Category c : path) trail.add(Views.obj("label", c.name, "value", c.id, "type_", "FACET_ENTRY_CATEGORY"));
        if (!key.trim().equals("*")) trail.add(Views.obj("label", key, "value", key, "type_", "SEARCH_TERM"));
        return trail;
    }

    /**
     * ParentCatalogGroup: the sub-categories of the asked category that hold results (without a category:
     * the categories of the results); ManufacturerName: the brands; OfferPrice_KWD: the price ranges. Counts
     * are of the results; values without results are left out.
     */
    private JsonArray facets(List<Catalog.Product> found, Catalog.Category category) {
        Map<Catalog.Category, Integer> groups = new LinkedHashMap<>();
        Map<String, Integer> brands = new LinkedHashMap<>();
        int[] ranges = new int[data.priceRanges.size()];
        for (Catalog.Product p : found) {
            Catalog.Category c = catalog.category(p.category);
            while (c != null && category != null && c.parent != category) c = c.parent;
            if (c != null && c != category) groups.merge(c, 1, Integer::sum);
            if (!brand(p).isEmpty()) brands.merge(brand(p), 1, Integer::sum);
            for (int i = 0; i < ranges.length; i++) {
                if (facetHolds(p, rangeValue(data.priceRanges.get(i)))) ranges[i]++;
            }
        }
        JsonArray facets = new JsonArray();
        JsonArray entries = new JsonArray();
        groups.forEach((c, n) -> entries.add(Views.obj("label", c.name, "value", c.id, "count", String.valueOf(n))));
        facets.add(facet("ParentCatalogGroup", "parentCatgroup_id_search", entries));
        JsonArray brandEntries = new JsonArray();
        new TreeSet<>(brands.keySet()).forEach(b -> brandEntries.add(Views.obj("label", b,
                "value", "mfName_ntk_cs:\"" + b + "\"", "count", String.valueOf(brands.get(b)))));
        facets.add(facet("ManufacturerName", "mfName_ntk_cs", brandEntries));
        JsonArray rangeEntries = new JsonArray();
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i] == 0) continue;
            BigDecimal[] r = data.priceRanges.get(i);
            rangeEntries.add(Views.obj("label", "{" + bound(r[0]) + " " + bound(r[1]) + "}",
                    "value", rangeValue(r), "count", String.valueOf(ranges[i])));
        }
        facets.add(facet("OfferPrice_KWD", "price_KWD", rangeEntries));
        JsonArray out = new JsonArray();
        for (int i = 0; i < facets.size(); i++) {
            if (facets.get(i).getAsJsonObject().getAsJsonArray("entry").size() > 0) out.add(facets.get(i));
        }
        return out;
    }

    private static JsonObject facet(String name, String value, JsonArray entries) {
        JsonObject f = Views.obj("name", name, "value", value);
        f.add("entry", entries);
        return f;
    }

    private static String rangeValue(BigDecimal[] r) {
        return "OfferPrice_KWD:(" + bound(r[0]) + " TO " + bound(r[1]) + ")"; // no brackets or braces: the app sends it unencoded
    }

    private static String bound(BigDecimal b) {
        return b == null ? "*" : b.toPlainString();
    }

    private static int intParam(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ---- keywordSuggestionsByTerm ----

    /**
     * GET sitecontent/keywordSuggestionsByTerm?term=: keywords (words and word pairs of product names,
     * brands and category names that start with the term) and the products a search for the term finds.
     */
    private Reply suggestions(Call call) {
        String term = call.param("term");
        if (term == null || term.isBlank()) return Reply.error(400, "_ERR_BAD_REQUEST", "BAD_REQUEST", "term is missing.");
        String prefix = term.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        TreeSet<String> keywords = new TreeSet<>(Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder()));
        List<String> texts = new ArrayList<>(data.brands.values());
        for (Catalog.Product p : catalog.products) texts.add(p.name);
        for (Catalog.Category top : catalog.categories) {
            texts.add(top.name);
            for (Catalog.Category c : top.children) texts.add(c.name);
        }
        for (String text : texts) {
            String[] w = text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}-]+");
            for (int i = 0; i < w.length; i++) {
                if (w[i].startsWith(prefix)) keywords.add(w[i]);
                if (i + 1 < w.length && (w[i] + " " + w[i + 1]).startsWith(prefix) && prefix.contains(" ")) keywords.add(w[i] + " " + w[i + 1]);
            }
        }
        JsonArray keywordEntries = new JsonArray();
        keywords.stream().limit(8).forEach(k -> keywordEntries.add(Views.obj("term", k, "frequency", "1")));
        JsonObject keywordView = Views.obj("identifier", "Keyword");
        keywordView.add("entry", keywordEntries);
        JsonObject searchTermResult = new JsonObject();
        searchTermResult.add("suggestionView", Views.array(keywordView));

        List<String> words = words(term);
        JsonArray productEntries = new JsonArray();
        for (Catalog.Product p : catalog.products) {
            if (score(p, words) > 0) {
                productEntries.add(Views.obj("uniqueID", p.id, "name", p.name, "partNumber", p.partNumber, "thumbnail", p.image));
            }
        }
        JsonObject productView = Views.obj("identifier", "Product");
        productView.add("entry", productEntries);
        JsonObject productTermResult = Views.obj("recordSetCount", String.valueOf(productEntries.size()));
        productTermResult.add("suggestionView", Views.array(productView));

        JsonObject body = new JsonObject();
        body.add("searchTermResult", searchTermResult);
        body.add("productTermResult", productTermResult);
        return Reply.ok(body);
    }
}
