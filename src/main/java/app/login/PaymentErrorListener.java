/*
 * Handles a failed checkout request after an accepted payment. It closes the progress dialog,
 * shows the network error and a message that the server was not updated, and returns to the cart.
 */
package app.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;

public class PaymentErrorListener implements Response.ErrorListener {

    public final PaymentFragment paymentFragment;

    public PaymentErrorListener(PaymentFragment paymentFragment) { this.paymentFragment = paymentFragment; }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A fragment that is no longer attached skips everything, since each later step needs its
        // activity.
        if (!paymentFragment.isAdded())
            return;
        if (paymentFragment.progressDialog != null && paymentFragment.progressDialog.isShowing()) {
            paymentFragment.progressDialog.dismiss();
        }
        paymentFragment.showNetworkError(error, null, null);
        paymentFragment.showNetworkError(null, paymentFragment.getString(R.string.error_server_notupdated_post_payment), null);
        PaymentFragment.showCart(paymentFragment);
    }
}
