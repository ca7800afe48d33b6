package app.checkout;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Passes every constructor value through to handleCartResponse unchanged. The same cacheKey also
 * names the cache entry.
 */
public class ResponseCacheListener implements Response.Listener<JSONObject> {
    public final CartFragment owner;
    public final String first;
    public final String second;
    public final String cacheKey;
    public final String third;
    public final String fourth;
    public final String fifth;
    public final String sixth;
    public final boolean flag;

    public ResponseCacheListener(CartFragment owner, String first, String second, String cacheKey,
                          String third, String fourth, String fifth, String sixth, boolean flag) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.cacheKey = cacheKey;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.flag = flag;
    }

    @Override
    public void onResponse(JSONObject cartItemsResponse) {
        if (owner.isAdded()) {
            owner.addCatalogEntries(cartItemsResponse, first, second, cacheKey, third, fourth, fifth, sixth, flag);
            // Cached only after handleCartResponse returns, so nothing is cached if it throws. A
            // later response for the same cacheKey replaces this one.
            owner.getAppController().configCache.put(cacheKey, cartItemsResponse);
        }
    }
}
