package app.checkout;

import com.ellato.wcsandroid.R;

import app.login.AccountActivity;

public class PostPaymentErrorListener2 implements g1.q_2.a_2 {
    public final PaymentWebFragment owner;

    public PostPaymentErrorListener2(final PaymentWebFragment owner) {
        this.owner = owner;
    }

    @Override
    public void f(final g1.u error) {
        // This listener does not check attachment before using the owner.
        if (owner.loadingDialog != null && owner.loadingDialog.isShowing()) {
            owner.loadingDialog.dismiss();
        }

        owner.showNetworkError(null, owner.getStringRes(R.string.error_server_notupdated_post_payment), null);
        owner.hideProgress();
        ((AccountActivity) owner.getHostActivity()).showFragment(new CartFragment());
    }
}
