/*
 * Volley success handler on the product detail fragment that caches the JSON response in the
 * application's promotionCache under the product's catalogId and then applies it to that product;
 * the quantity argument is not kept.
 */
package app.checkout;

import com.android.volley.Response;

import com.ellato.wcsandroid.utils.AppController;

import java.util.Objects;

import org.json.JSONObject;

import landing.LandingItem;

public class RelatedProductEntryListener implements Response.Listener<JSONObject> {
    public final ProductDetailFragment fragment;
    public final LandingItem product;

    public RelatedProductEntryListener(final ProductDetailFragment fragment, final LandingItem product, final int quantity) {
        this.fragment = fragment;
        this.product = product;
    }

    @Override
    public void onResponse(final JSONObject response) {
        if (!fragment.isAdded() || fragment.getActivity() == null) {
            return;
        }

        // Throws if no product was given, before anything is cached.
        Objects.requireNonNull(product);
        ((AppController) fragment.getActivity().getApplication()).promotionCache.put(product.catalogId, response);
        fragment.applyPromotions(product, response);
    }
}
