/*
 * Failure handler for a FinalCheckoutFragment request. While the fragment is attached, it closes
 * the payment-instruction progress dialog and shows the generic server-error text, passing the
 * error object along.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.app.ProgressDialog;

import com.ellato.wcsandroid.R;

/**
 * shows the server error for a failed request
 */
public class PaymentInstructionErrorListener implements Response.ErrorListener {

    public final FinalCheckoutFragment fragment;

    public PaymentInstructionErrorListener(FinalCheckoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Detached fragments are skipped because the steps below use the host activity's
        // resources.
        if(!fragment.isAdded()){return;}

        ProgressDialog dialog = fragment.paymentInstructionProgressDialog;
        if (dialog != null && dialog.isShowing()) {
            fragment.paymentInstructionProgressDialog.dismiss();
        }

        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
