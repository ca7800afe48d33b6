/*
 * After a successful wishlist deletion, closes the given loading dialog and reloads the fragment's
 * wishlist; the response body is not read.
 */
package app.checkout;

import com.android.volley.Response;

import app.util.LoadingDialog;

import org.json.JSONObject;

public class WishlistDeletedListener implements Response.Listener<JSONObject> {
    public final WishlistsFragment fragment;
    public final LoadingDialog progressDialog;

    public WishlistDeletedListener(WishlistsFragment fragment, LoadingDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The dialog must be non-null, because it is dismissed without a check.
        progressDialog.dismiss();
        fragment.loadWishList();
    }
}
