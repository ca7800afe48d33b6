package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

/**
 * Does nothing unless isAdded() is true. The generic server message is shown with error.toString()
 * appended.
 */
public class CheckoutErrorListener2 implements Response.ErrorListener {
	
	public final CheckoutFragment2 fragment;

	public CheckoutErrorListener2(CheckoutFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
		if (!fragment.isAdded()) {
			return;
		}
		
		if (fragment.paymentInstructionProgressDialog != null && fragment.paymentInstructionProgressDialog.isShowing()) {
			fragment.paymentInstructionProgressDialog.dismiss();
		}
		
		fragment.showNetworkError(null, fragment.getActivity().getResources().getString(R.string.error_server_exception500) + error.toString(), null);
	}

}
