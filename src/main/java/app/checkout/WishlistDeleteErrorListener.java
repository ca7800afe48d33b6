/*
 * Handles a failed wishlist deletion by closing the given loading dialog, if it is showing, and
 * asking the WishlistsFragment to show a network error with the generic server-error text.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.LoadingDialog;

import com.ellato.wcsandroid.R;

public class WishlistDeleteErrorListener implements Response.ErrorListener {
    public final WishlistsFragment owner;
    public final LoadingDialog progressDialog;

    public WishlistDeleteErrorListener(WishlistsFragment owner, LoadingDialog progressDialog) {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // There is no attached check here, so the fragment must still have a context when this
        // runs.
        owner.showNetworkError(error, owner.getContext().getResources().getString(R.string.error_server_exception500), null);
    }
}
