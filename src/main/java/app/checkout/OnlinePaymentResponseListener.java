/*
 * After a successful online payment, closes the loading dialog, sets the app-wide cart line count
 * to zero and tells the AccountActivity that the cart changed. It then clears the back stack and
 * shows the order-complete screen for OrderStatusHelper.orderId. The host must be both an
 * AccountActivity and a HomeActivity for these casts to succeed.
 */
package app.checkout;

import com.android.volley.Response;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.utils.AppController;

import app.util.OrderStatusHelper;
import app.login.AccountActivity;

import org.json.JSONObject;

public class OnlinePaymentResponseListener implements Response.Listener<JSONObject> {

    public final PaymentWebFragment fragment;

    public OnlinePaymentResponseListener(PaymentWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing()){
            fragment.loadingDialog.dismiss();
        }
        ((AppController) fragment.getActivity().getApplication()).cartLineCount = 0;
        ((AccountActivity) fragment.getActivity()).onCartLoaded();
        fragment.clearBackStack();
        ((HomeActivity) fragment.getActivity()).replaceFragment(new OrderCompleteFragment(OrderStatusHelper.orderId), true);
    }

}
