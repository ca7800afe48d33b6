/*
 * When the checkout after an online payment fails, closes the owner's loading dialog and shows the
 * post-payment not-updated message. It then clears the back stack and opens a new CartFragment in
 * the host, which must be an AccountActivity.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;

import app.login.AccountActivity;

public class PostPaymentCheckoutErrorListener implements Response.ErrorListener {
    public final PaymentWebFragment owner;

    public PostPaymentCheckoutErrorListener(final PaymentWebFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // Once the owner is detached, only its dialog is closed.
        if (owner.loadingDialog != null && owner.loadingDialog.isShowing()) {
            owner.loadingDialog.dismiss();
        }
        if (!owner.isAdded()) return;

        owner.showNetworkError(null, owner.getString(R.string.error_server_notupdated_post_payment), null);
        owner.clearBackStack();
        ((AccountActivity) owner.getActivity()).showFragment(new CartFragment());
    }
}
