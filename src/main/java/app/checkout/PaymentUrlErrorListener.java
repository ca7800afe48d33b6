/*
 * Handles a failed request in FinalCheckoutFragment's checkout flow by closing the
 * payment-instruction dialog and reporting the failure.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

/**
 * Does nothing unless isAdded() is true. The generic server message is shown with error.toString()
 * appended.
 */
public class PaymentUrlErrorListener implements Response.ErrorListener {
	
	public final FinalCheckoutFragment fragment;

	public PaymentUrlErrorListener(FinalCheckoutFragment fragment) {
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
		
		// The error object is passed as null, but its toString() text is appended to the message
		// with no separator.
		fragment.showNetworkError(null, fragment.getActivity().getResources().getString(R.string.error_server_exception500) + error.toString(), null);
	}

}
