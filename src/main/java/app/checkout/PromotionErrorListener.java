/*
 * Logs a failed promotion lookup for the product page under the STORE_APP tag, only while the
 * fragment is attached; the user is shown nothing.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.util.Log;

public class PromotionErrorListener implements Response.ErrorListener {
    public final ProductDetailFragment fragment;

    public PromotionErrorListener(ProductDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(!fragment.isAdded()){
            return;
        }
        Log.d("STORE_APP", new StringBuilder("Exception fetching promotion details (PDP)==").append(error.toString()).toString());
    }
}
