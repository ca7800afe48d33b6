package app.checkout;

import com.ellato.wcsandroid.R;

/**
 * Does nothing unless I() is true. The generic server message is shown with error.toString()
 * appended.
 */
public class CheckoutErrorListener2 implements g1.q_2.a_2 {
	
	public final FinalCheckoutFragment fragment;

	public CheckoutErrorListener2(FinalCheckoutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void f(g1.u error) {
		
		if (!fragment.I()) {
			return;
		}
		
		if (fragment.payProgressDialog != null && fragment.payProgressDialog.isShowing()) {
			fragment.payProgressDialog.dismiss();
		}
		
		fragment.showNetworkError(null, fragment.k().getResources().getString(R.string.error_server_exception500) + error.toString(), null);
	}

}
