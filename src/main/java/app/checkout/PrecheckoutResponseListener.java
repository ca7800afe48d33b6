/*
 * The step after a checkout response. It records the first payment instruction id on the checkout
 * fragment, then sends a PUT to the precheckout endpoint with the fragment's order id. That PUT's
 * reply goes on to PaymentModeResponseListener or PrecheckoutErrorListener, so each step starts
 * the next. Nothing runs once the fragment is detached.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.ellato.wcsandroid.utils.AppController;


import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrecheckoutResponseListener implements Response.Listener<JSONObject> {

    public final FinalCheckoutFragment fragment;
    public final String payMethodId;

    public PrecheckoutResponseListener(FinalCheckoutFragment fragment, String payMethodId) {
        this.fragment = fragment;
        this.payMethodId = payMethodId;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (!fragment.isAdded()) {
            return;
        }
        FinalCheckoutFragment checkoutFragment = fragment;
        Objects.requireNonNull(checkoutFragment);
        // Keep the id of the first payment instruction
        if (response.has("paymentInstruction")) {
            try {
                JSONArray instructions = response.getJSONArray("paymentInstruction");
                if (instructions != null && instructions.length() != 0) {
                    // Without the key, or with an empty array, the fragment's earlier
                    // paymentInstructionId stays unchanged.
                    checkoutFragment.paymentInstructionId = instructions.getJSONObject(0).getString("piId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String orderId = fragment.orderId;
        JSONObject body = new JSONObject();
        try {
            body.put("orderId", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success carries the payment method id and order id forward to
        // PaymentModeResponseListener, and failure goes to PrecheckoutErrorListener.
        Request<?> request = new AuthHeadersRequestForCheckout(fragment, Request.Method.PUT, "https://shop.example/wcs/resources/store/10001/cart/@self/precheckout",
                body, new PaymentModeResponseListener(fragment, payMethodId, orderId), new PrecheckoutErrorListener(fragment));
        // Caching is off so each precheckout reaches the server. The 50000 ms timeout and single
        // retry match the other checkout requests.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
        AppController.getInstance().addToRequestQueue(request, "STORE_APP");
    }
}
