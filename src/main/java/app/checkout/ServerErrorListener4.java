package app.checkout;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

public class ServerErrorListener4 implements g1.q_2.a_2 {
	public final CheckoutFragment host;
	public ServerErrorListener4(CheckoutFragment host) {
		this.host = host;
	}
	@Override
	public void f(g1.u error) {
		// The loading dialog is closed only when the host is still attached; the error message
		// below uses the fixed server-exception text.
		if (host.k() != null) ((HomeActivity) host.k()).dismissLoadingDialog();
		host.showNetworkError(error, host.k().getResources().getString(R.string.error_server_exception500), null);
		
	}
}
