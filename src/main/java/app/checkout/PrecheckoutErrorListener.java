/*
 * Volley error handler for the final checkout fragment that, while the fragment is attached,
 * closes a showing payment-instruction progress dialog and passes the error with the server-error
 * string to showNetworkError.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;

public class PrecheckoutErrorListener implements Response.ErrorListener {
    public final FinalCheckoutFragment fragment;

    public PrecheckoutErrorListener(final FinalCheckoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // Detached fragments have no activity for the resource lookup, so the error is ignored.
        if (!fragment.isAdded()) {
            return;
        }

        if (fragment.paymentInstructionProgressDialog != null && fragment.paymentInstructionProgressDialog.isShowing()) {
            fragment.paymentInstructionProgressDialog.dismiss();
        }

        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
