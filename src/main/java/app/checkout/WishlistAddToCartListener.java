package app.checkout;

import com.android.volley.Response;
import com.ellato.wcsandroid.HomeActivity;

import org.json.JSONObject;

/**
 * On success, opens the cart while the fragment is attached, and then closes the progress dialog.
 * The response body is ignored.
 */
public class WishlistAddToCartListener implements Response.Listener<JSONObject> {
	public final WishlistDetailFragment fragment;

	public WishlistAddToCartListener(WishlistDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (fragment.isAdded())
			((HomeActivity) fragment.getActivity()).showFragment(new CartFragment(),
					true);
		fragment.progressDialog.dismiss();
	}
}
