/*
 * Handles a product-detail response for one landing item: stores the JSON in the application's
 * promotion cache under the item's catalog id, so later view builds skip the request, then applies
 * it to the item.
 */
package landing;

import com.ellato.wcsandroid.utils.AppController;

import com.android.volley.Response;

import org.json.JSONObject;

public class ItemResponseListener implements Response.Listener<JSONObject> {

    public final LandingItem item;
    public final LandingFragment fragment;

    @Override
    public void onResponse(JSONObject response) {
        try {
            // Both checks skip responses that arrive after the fragment is detached; any exception
            // is swallowed.
            if (fragment.isAdded())  {
                if (fragment.getActivity() != null) {
                    ((AppController) fragment.getActivity().getApplication()).promotionCache.put(item.catalogId, response);
                    fragment.applyProductDetails(item , response);
                }
            }
        } catch (Exception e) {
        }
    }

    public ItemResponseListener(LandingFragment fragment, LandingItem item , int position) {
        this.fragment = fragment;
        this.item = item;
    }
}
