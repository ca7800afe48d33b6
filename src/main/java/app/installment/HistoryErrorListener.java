/*
 * Handles a failed history-content request: it closes the loading dialog passed in by
 * InstallmentHistoryFragment and, only if the fragment is still attached, shows a network error
 * with the server-error message.
 */
package app.installment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;

import app.util.LoadingDialog;

/* Error listener */
public class HistoryErrorListener implements Response.ErrorListener{
    public final InstallmentHistoryFragment historyFragment;
    public final LoadingDialog progressDialog;

    public HistoryErrorListener(InstallmentHistoryFragment historyFragment, LoadingDialog progressDialog) {
        this.historyFragment = historyFragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog is closed before the isAdded check, so it closes even when the fragment has
        // gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!historyFragment.isAdded()) return;
        historyFragment.showNetworkError(error, historyFragment.getResources().getString(R.string.error_server_exception500), null);

    }
}
