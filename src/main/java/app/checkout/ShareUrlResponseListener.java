package app.checkout;

import com.android.volley.Response;

import org.json.JSONObject;

public class ShareUrlResponseListener implements Response.Listener<JSONObject> {
    public final ProductDetailFragment owner;
    public final String key;

    public ShareUrlResponseListener(ProductDetailFragment owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (owner.isAdded()) {
            // The response is cached before it is handled, so it stays cached even if
            // parseShareUrl throws.
            owner.getAppController().shareUrlCache.put(key, response);
            owner.parseShareUrl(response);
        }
    }
}
