package app.checkout;

import com.ellato.wcsandroid.R;

public class ProgressErrorListener3 implements g1.q_2.a_2 {

    public final CheckoutFragment2 fragment;

    public ProgressErrorListener3(CheckoutFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void f(g1.u error) {
        // The dialog and resources are only touched while fragment.I() holds.
        if( ! fragment.I())
            return;

        // The dialog is dismissed only if it exists and is showing, so a repeated error does
        // nothing here.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        fragment.showNetworkError(error, fragment.k().getResources().getString(R.string.error_server_exception500), null);
    }
}
