package app.checkout;

import com.ellato.wcsandroid.R;

public class CheckoutErrorListener implements g1.q_2.a_2 {
    public final AddressListFragment owner;

    public CheckoutErrorListener(final AddressListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void f(final g1.u error) {
        // No attachment check here; the message comes from the host context.
        owner.showNetworkError(error, owner.getHostContext().getString(R.string.error_server_exception500), null);
    }
}
