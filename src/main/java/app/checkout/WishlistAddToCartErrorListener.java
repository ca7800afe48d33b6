package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;

/**
 * The dialog is dismissed only if it is showing, whether or not isAdded() is true. The error is shown
 * only while isAdded() is true.
 */
public class WishlistAddToCartErrorListener implements Response.ErrorListener {
	
	public final WishlistDetailFragment fragment;

	public WishlistAddToCartErrorListener(WishlistDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
			fragment.progressDialog.dismiss();
		}
		if (!fragment.isAdded()) {
			return;
		}

		fragment.showNetworkError(error, fragment.getActivity().getResources()
				.getString(R.string.error_server_exception500), null);
	}
}
