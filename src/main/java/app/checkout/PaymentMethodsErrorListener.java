/*
 * Volley error callback for a FinalCheckoutFragment: while the fragment is added, it closes the
 * fragment's progress dialog if it is showing and reports the error with the server-error message.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;

public class PaymentMethodsErrorListener implements Response.ErrorListener {

    public final FinalCheckoutFragment fragment;

    public PaymentMethodsErrorListener(FinalCheckoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog and resources are only touched while fragment.isAdded() holds.
        if( ! fragment.isAdded())
            return;

        // Only a dialog that exists and is on screen is dismissed.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
