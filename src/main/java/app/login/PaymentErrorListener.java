package app.login;

import com.ellato.wcsandroid.R;

public class PaymentErrorListener implements g1.q_2.a_2 {

    public final PaymentFragment paymentFragment;

    public PaymentErrorListener(PaymentFragment paymentFragment) { this.paymentFragment = paymentFragment; }

    @Override
    public void f(g1.u error) {
        if (!paymentFragment.I())
            return;
        if (paymentFragment.progressDialog != null && paymentFragment.progressDialog.isShowing()) {
            paymentFragment.progressDialog.dismiss();
        }
        paymentFragment.showNetworkError(error, null, null);
        paymentFragment.showNetworkError(null, paymentFragment.getString(R.string.error_server_notupdated_post_payment), null);
        PaymentFragment.goHome(paymentFragment);
    }
}
