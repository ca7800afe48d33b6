/*
 * Handles a failed wishlist creation: closes the loading dialog handed in by the caller if it is
 * showing, then reports the error through the fragment with the server-error message.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

import app.util.LoadingDialog;

public class WishlistCreateErrorListener implements Response.ErrorListener {
    public final WishlistsFragment fragment;
    public final LoadingDialog progressDialog;

    public WishlistCreateErrorListener(WishlistsFragment fragment, LoadingDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LoadingDialog dialog = this.progressDialog;
        // The dialog may be null, in which case only the error is shown.
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        this.fragment.showNetworkError(error, this.fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
