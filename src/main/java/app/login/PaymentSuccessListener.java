package app.login;

import app.util.OrderStatusHelper;

import org.json.JSONObject;

public class PaymentSuccessListener implements g1.q_2.b_2 {

    public final PaymentFragment paymentFragment;

    public PaymentSuccessListener(PaymentFragment paymentFragment) {this.paymentFragment = paymentFragment;}


    @Override
    public void c(Object o) {
        JSONObject response = (JSONObject) o;

        String dt = OrderStatusHelper.orderId;
        paymentFragment.submitPaymentResult(true);

    }
}
