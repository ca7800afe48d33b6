/*
 * Error callback for one landing item's product-detail request; it holds the item and takes no
 * action on failure.
 */
package landing;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ItemErrorListener implements Response.ErrorListener {
    public final LandingItem item;

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    public ItemErrorListener(LandingFragment fragment, LandingItem item) {
        this.item = item;
    }
}
