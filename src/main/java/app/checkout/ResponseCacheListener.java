package app.checkout;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Passes every constructor value through to addCatalogEntries unchanged. The same productId also
 * keys the cache entry.
 */
public class ResponseCacheListener implements Response.Listener<JSONObject> {
    public final CartFragment owner;
    public final String orderItemId;
    public final String orderId;
    public final String productId;
    public final String productUrl;
    public final String quantity;
    public final String unitPrice;
    public final String orderItemPrice;
    public final boolean freeGift;

    public ResponseCacheListener(CartFragment owner, String orderItemId, String orderId, String productId,
                          String productUrl, String quantity, String unitPrice, String orderItemPrice, boolean freeGift) {
        this.owner = owner;
        this.orderItemId = orderItemId;
        this.orderId = orderId;
        this.productId = productId;
        this.productUrl = productUrl;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.orderItemPrice = orderItemPrice;
        this.freeGift = freeGift;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (owner.isAdded()) {
            owner.addCatalogEntries(response, orderItemId, orderId, productId, productUrl, quantity, unitPrice, orderItemPrice, freeGift);
            // Cached only after addCatalogEntries returns, so nothing is cached if it throws. A
            // later response for the same productId replaces this one.
            owner.getAppController().productCache.put(productId, response);
        }
    }
}
