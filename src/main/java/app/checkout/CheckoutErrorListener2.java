package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

/**
 * Does nothing unless I() is true. The generic server message is shown with error.toString()
 * appended.
 */
public class CheckoutErrorListener2 implements Response.ErrorListener {
	
	public final FinalCheckoutFragment fragment;

	public CheckoutErrorListener2(FinalCheckoutFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
		if (!fragment.I()) {
			return;
		}
		
		if (fragment.payProgressDialog != null && fragment.payProgressDialog.isShowing()) {
			fragment.payProgressDialog.dismiss();
		}
		
		fragment.showNetworkError(null, fragment.k().getResources().getString(R.string.error_server_exception500) + error.toString(), null);
	}

}
