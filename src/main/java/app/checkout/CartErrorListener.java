package app.checkout;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

public class CartErrorListener implements g1.q_2.a_2 {
    public final CartFragment owner;

    public CartErrorListener(final CartFragment owner) {
        this.owner = owner;
    }

    @Override
    public void f(final g1.u error) {
        // Return when detached, before the HomeActivity cast and the resource lookup below.
        if (!owner.isAttached()) {
            return;
        }

        ((HomeActivity) owner.getHostActivity()).dismissLoadingDialog();
        // The loading dialog is dismissed before the error is shown.
        owner.showNetworkError(error, owner.getHostActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
