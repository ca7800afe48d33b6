package app.checkout;

import com.android.volley.Response;

import android.util.Log;

import com.ellato.wcsandroid.R;

import org.json.JSONObject;

import app.util.LoadingDialog;

/**
 * Handles the response after a wish list item is deleted and refreshes the wishlist.
 */
public class WishlistItemDeletedListener implements Response.Listener<JSONObject> {
    public final WishlistDetailFragment host;
    public final LoadingDialog dialog;

    public WishlistItemDeletedListener(WishlistDetailFragment host, LoadingDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("STORE_APP", "invoiceResponse " + response);
        // The response is always logged, but the title, dialog and wishlist are touched only when
        // host.isAdded() is true.
        if (host.isAdded()) {
            host.showToast(host.getResources().getString(R.string.delete_item));
            dialog.dismiss();
            host.loadWishlist();
        }
    }
}
