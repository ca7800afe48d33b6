package app.checkout;

import com.ellato.wcsandroid.R;

public class DetailsErrorListener implements g1.q_2.a_2 {
    public final OrderDetailFragment owner;

    public DetailsErrorListener(OrderDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void f(g1.u error) {
        if (!owner.I()) {
            return;
        }
        // These checks allow a dialog that is null or already closed.
        if (owner.loadingDialog != null && owner.loadingDialog.isShowing()) {
            owner.loadingDialog.dismiss();
        }
        owner.showNetworkError(error, owner.k().getResources().getString(R.string.error_server_exception500), null);
    }
}
