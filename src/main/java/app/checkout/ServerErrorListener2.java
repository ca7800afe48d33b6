package app.checkout;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

/**
 * Dismisses the loading dialog before the I() check, so it closes even when the error is not
 * shown.
 */
public class ServerErrorListener2 implements g1.q_2.a_2 {
	
	public final AddressFormFragment fragment;

	public ServerErrorListener2(AddressFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void f(g1.u error) {
		if (fragment.k() != null) {
			((HomeActivity) fragment.k()).dismissLoadingDialog();
		}
		
		if (!fragment.I()) {
			return;
		}
		fragment.showNetworkError(error, fragment.C().getString(R.string.error_server_exception500),
				null);
	}
}
