/*
 * Volley error callback for the product page's related items. It prints the failure's stack trace.
 * While the fragment is attached, it also logs the failure under the SHOP_APP tag and hides both
 * the given layout and text view.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RelatedProductsErrorListener implements Response.ErrorListener {
    public final ProductDetailFragment fragment;
    public final LinearLayout layout;
    public final TextView view;

    public RelatedProductsErrorListener(ProductDetailFragment fragment, LinearLayout linearLayout, TextView textView) {
        this.fragment = fragment;
        this.layout = linearLayout;
        this.view = textView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The stack trace is always printed; logging and hiding happen only when isAdded() is true.
        error.printStackTrace();
        if (this.fragment.isAdded()) {
            // The log line is this fixed prefix followed by the error's toString text.
            StringBuilder message = new StringBuilder("Exception (PDP)==");
            message.append(error.toString());
            Log.d("SHOP_APP", message.toString());
            // GONE rather than INVISIBLE, so the hidden section takes no space in the page layout.
            this.layout.setVisibility(View.GONE);
            this.view.setVisibility(View.GONE);
        }
    }
}
