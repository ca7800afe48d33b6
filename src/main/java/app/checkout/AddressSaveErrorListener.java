package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

/**
 * Dismisses the loading dialog before the isAdded() check, so it closes even when the error is not
 * shown.
 */
public class AddressSaveErrorListener implements Response.ErrorListener {
	
	public final AddressFormFragment fragment;

	public AddressSaveErrorListener(AddressFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (fragment.getActivity() != null) {
			((HomeActivity) fragment.getActivity()).dismissLoadingDialog();
		}
		
		if (!fragment.isAdded()) {
			return;
		}
		fragment.showNetworkError(error, fragment.getResources().getString(R.string.error_server_exception500),
				null);
	}
}
