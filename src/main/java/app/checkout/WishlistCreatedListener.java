/*
 * Volley success callback after a wishlist is created: it closes the given loading dialog, then
 * has the WishlistsFragment reload its lists. The response body is not read.
 */
package app.checkout;

import com.android.volley.Response;

import app.util.LoadingDialog;

import org.json.JSONObject;

public class WishlistCreatedListener implements Response.Listener<JSONObject> {


    public final WishlistsFragment fragment;
    public final LoadingDialog dialog;

    public WishlistCreatedListener(WishlistsFragment fragment, LoadingDialog dialog) {

        this.fragment = fragment;
        this.dialog=dialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        dialog.dismiss();
        fragment.loadWishList();
    }
}
