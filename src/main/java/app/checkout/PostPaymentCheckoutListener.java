/*
 * After a payment page step succeeds, copies the fragment's submitParams into a JSON body and
 * posts it to processOnlinePayment, whose reply goes to OnlinePaymentResponseListener and whose
 * failure goes to OnlinePaymentErrorListener.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;


public class PostPaymentCheckoutListener implements Response.Listener<JSONObject> {

    public final PaymentWebFragment owner;

    public PostPaymentCheckoutListener(final PaymentWebFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(final JSONObject response) {
        // The response object is not read; the new request body comes from owner.submitParams.

        Objects.requireNonNull(owner);

        JSONObject body = new JSONObject();

        try {
            final HashMap<String, String> submitParams = owner.submitParams;
            // Null or empty params show the post-payment error and send nothing.
            if (submitParams == null || submitParams.size() == 0) {
                owner.showNetworkError(null, owner.getString(R.string.error_server_notupdated_post_payment), null);
                return;
            }

            // Every entry becomes a top-level string field of the same name.
            for (String key : owner.submitParams.keySet()) {
                body.put(key, owner.submitParams.get(key));
            }

            // Example: tran_id "T1" yields both tran_id and paymentId set to "T1".
            if (body.has("tran_id")) {
                body.put("paymentId", body.get("tran_id"));
            }

            body.toString();

        } catch (Exception e) {
            // A JSON failure is printed and the partially filled body is still posted.
            e.printStackTrace();
        }

        final String url = "https://www.shop.example/wcs/resources/store/10001/shopPayments/processOnlinePayment";
        final Request<?> jsonRequest = new PaymentOnlineTokenRequest(owner, Request.Method.POST, url, body, new OnlinePaymentResponseListener(owner), new OnlinePaymentErrorListener(owner));
        jsonRequest.setShouldCache(false);
        // 50 000 ms timeout with one retry.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonRequest, "STORE_APP");

    }
}
