/*
 * Volley error handler for the final checkout fragment: when still attached it closes the
 * payment-instruction progress dialog if one is showing, then reports the error with the
 * server-error string.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;

public class PaymentErrorListener implements Response.ErrorListener {
    public final FinalCheckoutFragment activity;

    public PaymentErrorListener(final FinalCheckoutFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        if (!activity.isAdded()) {
            return;
        }

        // The dialog may never have been created or may already be closed.
        if (activity.paymentInstructionProgressDialog != null && activity.paymentInstructionProgressDialog.isShowing()) {
            activity.paymentInstructionProgressDialog.dismiss();
        }

        activity.showNetworkError(error, activity.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
