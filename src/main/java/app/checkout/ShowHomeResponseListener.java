package app.checkout;

import com.ellato.wcsandroid.HomeActivity;

import org.json.JSONObject;

/**
 * On success, opens the cart and then closes the progress dialog. The response body is ignored.
 */
public class ShowHomeResponseListener implements g1.q_2.b_2 {
	public final WishlistFragment fragment;

	public ShowHomeResponseListener(WishlistFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void c(Object o) {
		JSONObject response = (JSONObject) o;
		((HomeActivity) fragment.k()).showFragment(new CartFragment(),
				true);
		fragment.progressDialog.dismiss();
	}
}
