package app.checkout;

import com.ellato.wcsandroid.R;

/**
 * Runs whether or not I() is true. The dialog is dismissed only if it is showing.
 */
public class ProgressErrorListener2 implements g1.q_2.a_2 {
	
	public final WishlistFragment fragment;

	public ProgressErrorListener2(WishlistFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void f(g1.u error) {
		if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
			fragment.progressDialog.dismiss();
		}

		fragment.showNetworkError(error, fragment.k().getResources()
				.getString(R.string.error_server_exception500), null);
	}
}
