package network;

import app.util.OrderStatusHelper;

public final class ApiUrls {

    private ApiUrls() {
    }

    /** Catalog entry of one cart item: CatalogEntryView[]. */
    public static String buildProductUrl(String productId) {
        return OrderStatusHelper.getProductUrl(productId);
    }
}
