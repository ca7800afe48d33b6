package app.checkout;

import com.ellato.wcsandroid.R;

/**
 * Only while I() is true; the error details are not shown.
 */
public class NotConnectedErrorListener implements g1.q_2.a_2 {
	
	public final CartFragment fragment;

	public NotConnectedErrorListener(CartFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void f(g1.u error) {
		if (fragment.I()) {
			fragment.setTitle2(fragment.k().getResources().getString(R.string.error_notconnected_tryagain));
		}
	}
}
