/*
 * Handles a failed compose-payment request for TransactionSummaryFragment: it dismisses the
 * fragment's loading dialog and shows the generic server-error message, and it does nothing once
 * the fragment is detached.
 */
package app.installment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;

public class PaymentErrorListener implements Response.ErrorListener {

    public final TransactionSummaryFragment fragment;

    public PaymentErrorListener(TransactionSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        if (!fragment.isAdded()) return;

        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }
        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
