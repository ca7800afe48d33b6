/*
 * After the checkout request succeeds, reports the accepted payment to the server by calling
 * submitPaymentResult with true. The response body is not read.
 */
package app.login;

import com.android.volley.Response;

import org.json.JSONObject;

public class PaymentSuccessListener implements Response.Listener<JSONObject> {

    public final PaymentFragment paymentFragment;

    public PaymentSuccessListener(PaymentFragment paymentFragment) {this.paymentFragment = paymentFragment;}


    @Override
    public void onResponse(JSONObject response) {

        paymentFragment.submitPaymentResult(true);

    }
}
