package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

public class OrderHistoryErrorListener implements Response.ErrorListener {
	public final OrderHistoryFragment host;
	public OrderHistoryErrorListener(OrderHistoryFragment host) {
		this.host = host;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		// The loading dialog is closed and the error shown only when the host is still attached; the
		// error message uses the fixed server-exception text.
		if (host.getActivity() != null) ((HomeActivity) host.getActivity()).dismissLoadingDialog();
		if (host.getActivity() != null) host.showNetworkError(error, host.getActivity().getResources().getString(R.string.error_server_exception500), null);
		
	}
}
