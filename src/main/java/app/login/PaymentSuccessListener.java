package app.login;

import com.android.volley.Response;
import app.util.OrderStatusHelper;

import org.json.JSONObject;

public class PaymentSuccessListener implements Response.Listener<JSONObject> {

    public final PaymentFragment paymentFragment;

    public PaymentSuccessListener(PaymentFragment paymentFragment) {this.paymentFragment = paymentFragment;}


    @Override
    public void onResponse(JSONObject response) {

        String dt = OrderStatusHelper.orderId;
        paymentFragment.submitPaymentResult(true);

    }
}
