/*
 * Handles a failed shipping info update by closing the owner's progress dialog and, while the
 * fragment is attached, showing the server-error message.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;

/**
 * Shows the error only while the owner is still attached.
 */
public class ShippingInfoUpdateErrorListener implements Response.ErrorListener {
    public final CheckoutAddressFragment owner;

    public ShippingInfoUpdateErrorListener(CheckoutAddressFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog is dismissed before the attachment check, so it closes even when the fragment
        // is already detached.
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
        if (!owner.isAdded()) return;
        owner.showNetworkError(error, owner.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
