/*
 * Handles a failed order submission. While the checkout fragment is attached, it closes the
 * payment instruction progress dialog if it is shown, then shows the generic server-error message.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

public class OrderSubmitErrorListener implements Response.ErrorListener {
    public final FinalCheckoutFragment owner;

    public OrderSubmitErrorListener(FinalCheckoutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Returns before touching the dialog or any view when owner.isAdded() is false.
        if (!owner.isAdded()) {
            return;
        }
        if (owner.paymentInstructionProgressDialog != null && owner.paymentInstructionProgressDialog.isShowing()) {
            owner.paymentInstructionProgressDialog.dismiss();
        }
        // null is passed in place of the VolleyError, so showNetworkError receives only the
        // message string.
        owner.showNetworkError(null, owner.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
