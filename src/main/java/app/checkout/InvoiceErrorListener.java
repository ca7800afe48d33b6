package app.checkout;

import com.ellato.wcsandroid.R;

import app.util.LoadingDialog;

public class InvoiceErrorListener implements g1.q_2.a_2 {
    public final WishlistFragment host;
    public final LoadingDialog dialog;

    public InvoiceErrorListener(WishlistFragment host, LoadingDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void f(g1.u error) {
        // These checks allow a dialog that is null or already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        host.showNetworkError(error, host.k().getResources().getString(R.string.error_server_exception500), null);
        // The wishlist is reloaded even after a failure, and no check on host runs first.
        host.loadWishlist();
    }
}
