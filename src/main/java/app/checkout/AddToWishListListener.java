/*
 * Finishes an add-to-wishlist call. It reads the name of the wishlist at the stored position from
 * the fragment's list and dismisses the loading dialog. Outside browse mode it then shows a long
 * toast naming that list and pops the back stack at once.
 */
package app.checkout;

import com.android.volley.Response;
import org.json.JSONObject;

import android.widget.Toast;

import app.util.LoadingDialog;

import com.ellato.wcsandroid.R;

public class AddToWishListListener implements Response.Listener<JSONObject> {
    public final WishlistsFragment fragment;
    public final int position;
    public final LoadingDialog loadingDialog;

    public AddToWishListListener(final WishlistsFragment fragment, int position, LoadingDialog loadingDialog) {
        this.fragment = fragment;
        this.position = position;
        this.loadingDialog = loadingDialog;
    }

    @Override public void onResponse(final JSONObject response) {
        // The name is read first, so position must still index wishListItems when the response
        // arrives; otherwise get throws IndexOutOfBoundsException.
        final String itemName = this.fragment.wishListItems.get(this.position).name;
        loadingDialog.dismiss();
        // The toast and the follow-up call run only outside browse mode.
        if(!this.fragment.browseMode) {
            Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.wishlist_itemadded) + " " + itemName, Toast.LENGTH_LONG).show();
            this.fragment.getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }
}
