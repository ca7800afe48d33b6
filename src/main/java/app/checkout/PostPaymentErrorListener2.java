package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;

import app.login.AccountActivity;

public class PostPaymentErrorListener2 implements Response.ErrorListener {
    public final PaymentWebFragment owner;

    public PostPaymentErrorListener2(final PaymentWebFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // This listener does not check attachment before using the owner.
        if (owner.loadingDialog != null && owner.loadingDialog.isShowing()) {
            owner.loadingDialog.dismiss();
        }

        owner.showNetworkError(null, owner.getStringRes(R.string.error_server_notupdated_post_payment), null);
        owner.hideProgress();
        ((AccountActivity) owner.getHostActivity()).showFragment(new CartFragment());
    }
}
