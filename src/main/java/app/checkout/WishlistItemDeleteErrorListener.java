/*
 * Handles a failed wish list item deletion. It closes the loading dialog passed in by the caller,
 * then, while the host fragment is attached, shows the server-error message and reloads the
 * wishlist.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

import app.util.LoadingDialog;

public class WishlistItemDeleteErrorListener implements Response.ErrorListener {
    public final WishlistDetailFragment host;
    public final LoadingDialog dialog;

    public WishlistItemDeleteErrorListener(WishlistDetailFragment host, LoadingDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog comes from the constructor rather than the host, so it is closed even when
        // the host is detached.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (!host.isAdded()) {
            return;
        }
        host.showNetworkError(error, host.getActivity().getResources().getString(R.string.error_server_exception500), null);
        // The wishlist is reloaded even after a failure, while host is attached.
        host.loadWishlist();
    }
}
