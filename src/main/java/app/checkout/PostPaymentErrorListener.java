package app.checkout;

import com.ellato.wcsandroid.R;

import app.login.AccountActivity;

public class PostPaymentErrorListener implements g1.q_2.a_2 {

    public final PaymentWebFragment fragment;

    public PostPaymentErrorListener(PaymentWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void f(g1.u error) {
        if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing()){
            fragment.loadingDialog.dismiss();
        }
        fragment.showNetworkError(null, fragment.G(R.string.error_server_notupdated_post_payment), null);
        fragment.hideProgress();
        //Return to the cart
        ((AccountActivity)fragment.k()).showFragment(new CartFragment());
    }
}
