/*
 * Handles a failed invoice-summary request: if the fragment is still attached, it closes the
 * loading dialog and shows a network error with the server-error message.
 */
package app.installment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;

public class InvoiceErrorListener implements Response.ErrorListener {
    public final AccountSummaryFragment fragment;
    public InvoiceErrorListener(AccountSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Dismiss the progress dialog.
        //EXECUTE ONLY IF THE FRAGMENT IS ADDED TO ACTIVITY.
        if(!fragment.isAdded()) return;
        AccountSummaryFragment.dismissProgress(fragment);

        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
