/*
 * Handles a failed cart request for its FinalCheckoutFragment by closing that fragment's progress
 * dialog, if showing, and asking it to show a network error with the generic server-error text.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

public class CheckoutCartErrorListener implements Response.ErrorListener {
    public final FinalCheckoutFragment owner;

    public CheckoutCartErrorListener(FinalCheckoutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A detached fragment has no context to read the message from, so nothing is done.
        if ( ! owner.isAdded()) {
            return;
        }
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
        owner.showNetworkError(error, owner.getContext().getResources().getString(R.string.error_server_exception500), null);
    }
}
