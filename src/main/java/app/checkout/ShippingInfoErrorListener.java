/*
 * Handles a failed shipping-info request for FinalCheckoutFragment. It does nothing once the
 * fragment is detached; otherwise it closes the progress dialog if it is showing and shows the
 * generic server-error message.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

public class ShippingInfoErrorListener implements Response.ErrorListener {
    public final FinalCheckoutFragment fragment;

    @Override
    public void onErrorResponse(VolleyError error) {
        // getActivity() is used below, so a fragment that is no longer added returns early.
        if (!fragment.isAdded()) return;

        if (((FinalCheckoutFragment) fragment).progressDialog != null && ((FinalCheckoutFragment) fragment).progressDialog.isShowing()) {
            ((FinalCheckoutFragment) fragment).progressDialog.dismiss();
        }

        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }

    public ShippingInfoErrorListener(FinalCheckoutFragment fragment) {
        this.fragment = fragment;
    }
}
