/*
 * When the online-payment request fails, closes the fragment's loading dialog, shows the
 * post-payment not-updated message, clears the back stack and opens a new CartFragment.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;

import app.login.AccountActivity;

public class OnlinePaymentErrorListener implements Response.ErrorListener {

    public final PaymentWebFragment fragment;

    public OnlinePaymentErrorListener(PaymentWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog is closed even for a detached fragment; every step after the check needs an
        // attached one.
        if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing()){
            fragment.loadingDialog.dismiss();
        }
        if (!fragment.isAdded()) return;
        fragment.showNetworkError(null, fragment.getString(R.string.error_server_notupdated_post_payment), null);
        fragment.clearBackStack();
        //Return to the cart
        ((AccountActivity)fragment.getActivity()).showFragment(new CartFragment());
    }
}
