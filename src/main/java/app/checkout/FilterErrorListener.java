package app.checkout;

import com.ellato.wcsandroid.R;

/**
 * Error callback for the checkout screen. It returns early when the fragment is detached, before
 * getContext is needed.
 */
public class FilterErrorListener implements g1.q_2.a_2 {
    public final CheckoutFragment2 owner;

    public FilterErrorListener(CheckoutFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void f(g1.u error) {
        if ( ! owner.isAdded()) {
            return;
        }
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
        owner.showNetworkError(error, owner.getContext().getResources().getString(R.string.error_server_exception500), null);
    }
}
