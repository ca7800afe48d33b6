package app.checkout;

import app.util.LoadingDialog;

import com.ellato.wcsandroid.R;

/**
 * Error callback for wish-list requests. It closes the progress dialog if it is showing, then
 * reports the error with the server-error text.
 */
public class ErrorDialogListener implements g1.q_2.a_2 {
    public final WishListFragment owner;
    public final LoadingDialog progressDialog;

    public ErrorDialogListener(WishListFragment owner, LoadingDialog progressDialog) {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public void f(g1.u error) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        owner.showNetworkError(error, owner.getContext().getResources().getString(R.string.error_server_exception500), null);
    }
}
