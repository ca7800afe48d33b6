package app.checkout;

import org.json.JSONObject;

public class CacheStoreListener implements g1.q_2.b_2 {
    public final ProductDetailFragment owner;
    public final String key;

    public CacheStoreListener(ProductDetailFragment owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void c(Object response) {
        JSONObject productResponse = (JSONObject) response;
        if (owner.I()) {
            // The response is cached before it is handled, so it stays cached even if
            // handleProductResponse throws.
            owner.getAppController().responseCache.put(key, productResponse);
            owner.handleProductResponse(productResponse);
        }
    }
}
