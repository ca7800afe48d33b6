/*
 * Volley error listener that reacts to a failure only by checking the stored item is non-null,
 * throwing NullPointerException otherwise; the fragment argument is not kept.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Objects;

import landing.LandingItem;

public class EmptyErrorListener implements Response.ErrorListener {
    public final LandingItem item;

    public EmptyErrorListener(final ProductDetailFragment fragment, final LandingItem item) {
        this.item = item;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        Objects.requireNonNull(item);
    }
}
