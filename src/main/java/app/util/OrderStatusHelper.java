package app.util;

import android.content.Context;
import android.graphics.Color;

import com.ellato.wcsandroid.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Server URLs, the order id shared by checkout and payment, order status texts and colours, and
 * product ribbons.
 */
public final class OrderStatusHelper {

    public static final String TAG = "STORE_APP";

    public static final String baseUrl = "https://www.shop.example/wcs/resources/store/10001";

    // The order being paid: set when the payment mode is chosen, read by the payment pages.
    public static String orderId;

    // Order status codes with their English texts, used when no order_status_<code> string exists.
    private static final String[][] STATUSES = {
            {"P", "Pending"}, {"I", "Submitted"}, {"W", "Awaiting approval"}, {"N", "Not approved"},
            {"M", "Payment in process"}, {"A", "Payment pending"}, {"H", "Payment pending"},
            {"C", "Payment approved"}, {"B", "Back ordered"}, {"L", "Low inventory"},
            {"R", "Released"}, {"F", "Released for delivery"}, {"G", "Processing"},
            {"S", "Shipped"}, {"D", "Delivered"}, {"X", "Cancelled"}};

    private OrderStatusHelper() {
    }

    /** URL of the espot (marketing content spot) named by path, e.g. "/HomePage_mobile_titles". */
    public static String buildUrl(String path) {
        return baseUrl + "/espot" + (path == null ? "" : path);
    }

    public static String getHomePageSlotUrl(int slot) {
        return buildUrl("/Mobile_HomePage_Slot" + slot);
    }

    /** Catalog entry with its promotions: results.catalogEntryView[], displayPromotion, results1. */
    public static String buildEntryUrl(String catalogId) {
        return baseUrl + "/productview/byIdCustom/" + encodeId(catalogId) + "?catalogId=10101&langId=-1";
    }

    /** Plain catalog entry resource: CatalogEntryView[]. */
    public static String getProductUrl(String productId) {
        return baseUrl + "/productview/byId/" + encodeId(productId);
    }

    /** Encodes a query parameter value (UTF-8, a space becomes "+"). */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Encodes one URL path segment (a space becomes "%20"). */
    public static String encodeId(String id) {
        return encode(id).replace("+", "%20");
    }

    public static String getStatusText(String status, Context context) {
        if (status == null || status.trim().isEmpty()) {
            return "-";
        }
        String code = status.trim().toUpperCase(Locale.ENGLISH);
        if (context != null) {
            int resId = context.getResources().getIdentifier("order_status_" + code.toLowerCase(Locale.ENGLISH),
                    "string", context.getPackageName());
            if (resId != 0) {
                return context.getString(resId);
            }
        }
        for (String[] entry : STATUSES) {
            if (entry[0].equals(code)) {
                return entry[1];
            }
        }
        return status;
    }

    public static int getStatusColor(String status) {
        String code = status == null ? "" : status.trim().toUpperCase(Locale.ENGLISH);
        switch (code) {
            case "X":
            case "N":
                return Color.rgb(0xD3, 0x2F, 0x2F);
            case "S":
            case "D":
            case "C":
            case "R":
            case "F":
            case "G":
                return Color.rgb(0x2E, 0x7D, 0x32);
            case "P":
            case "I":
            case "W":
            case "M":
            case "A":
            case "H":
            case "B":
            case "L":
                return Color.rgb(0xEF, 0x6C, 0x00);
            default:
                return Color.BLACK;
        }
    }

    /**
     * Ribbons of a product from its attributes (identifier to value): ribbon text to background
     * drawable. Attributes with the same value give one ribbon.
     */
    public static HashMap<String, Integer> getRibbons(Map<String, String> attributes) {
        HashMap<String, Integer> ribbons = new LinkedHashMap<>();
        if (attributes == null || attributes.isEmpty()) {
            return ribbons;
        }
        addRibbon(ribbons, attributes.get("DESC_BestSeller"), R.drawable.ribbon_green);
        addRibbon(ribbons, attributes.get("DESC_New"), R.drawable.ribbon_blue);
        addRibbon(ribbons, attributes.get("DESC_DiscountNewArrivals"), R.drawable.ribbon_blue);
        addRibbon(ribbons, attributes.get("DESC_Sale"), R.drawable.ribbon_red);
        addRibbon(ribbons, attributes.get("DESC_DiscountSale"), R.drawable.ribbon_red);
        addRibbon(ribbons, attributes.get("DESC_Featured"), R.drawable.ribbon_green);
        return ribbons;
    }

    private static void addRibbon(HashMap<String, Integer> ribbons, String value, int drawable) {
        if (value != null && !value.trim().isEmpty() && !value.equalsIgnoreCase("null")) {
            ribbons.put(value, drawable);
        }
    }

    /** Text shown on a ribbon: underscores become spaces, surrounding blanks are dropped. */
    public static CharSequence formatRibbon(String value) {
        if (value == null) {
            return "";
        }
        return value.replace('_', ' ').trim();
    }
}
