/*
 * On a failed inventory-check request it stops if the checkout fragment is detached. Otherwise it
 * dismisses any showing payment-instruction progress dialog and reports the server-exception
 * message through showNetworkError, passing null for the error itself.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;

public class InventoryCheckErrorListener implements Response.ErrorListener {
    public final FinalCheckoutFragment fragment;
    @Override public void onErrorResponse(VolleyError error) {
        if (!this.fragment.isAdded()) return;
        if (this.fragment.paymentInstructionProgressDialog != null && this.fragment.paymentInstructionProgressDialog.isShowing()) {
            this.fragment.paymentInstructionProgressDialog.dismiss();
        }
        this.fragment.showNetworkError(null, this.fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }

    public InventoryCheckErrorListener(FinalCheckoutFragment fragment) {
        this.fragment = fragment;
    }
}
