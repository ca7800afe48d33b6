package app.util;

public final class AppUtils {

    public static final String TAG = "STORE_APP";

    private AppUtils() {
    }

    /** Encodes one URL path segment, e.g. a contact name. */
    public static String encode(String value) {
        return OrderStatusHelper.encodeId(value);
    }
}
