/*
 * Turns a failed CartFragment request into a toast of the error_notconnected_tryagain string. The
 * error itself is never read.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;

/**
 * Only while isAdded() is true; the error details are not shown.
 */
public class NotConnectedErrorListener implements Response.ErrorListener {
	
	public final CartFragment fragment;

	public NotConnectedErrorListener(CartFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (fragment.isAdded()) {
			fragment.showToast(fragment.getActivity().getResources().getString(R.string.error_notconnected_tryagain));
		}
	}
}
