package app.checkout;

import com.ellato.wcsandroid.R;

public class PaymentFragmentErrorListener implements g1.q_2.a_2 {
    public final FinalCheckoutFragment fragment;

    public PaymentFragmentErrorListener(final FinalCheckoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void f(final g1.u error) {
        // Return while detached, because the steps below reach the host activity for resources and
        // touch the dialog.
        if (!fragment.isAttached()) {
            return;
        }

        // Dismiss only a dialog that exists and is showing.
        if (fragment.payProgressDialog != null && fragment.payProgressDialog.isShowing()) {
            fragment.payProgressDialog.dismiss();
        }

        fragment.showNetworkError(error, fragment.getHostActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
