/*
 * Runs after the cart's old payment instruction has been deleted: builds a body with the billing
 * address id, amount and payment method id captured when pay was pressed, and posts it as the new
 * payment instruction. Success goes to PrecheckoutResponseListener with the same method id and
 * failure to PaymentErrorListener; nothing is sent once the fragment is detached.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import com.ellato.wcsandroid.utils.AppController;

import org.json.JSONObject;

public class PaymentInstructionResponseListener implements Response.Listener<JSONObject> {
    public final FinalCheckoutFragment fragment;
    public final String payMethodId;
    public final String billingAddressId;
    public final String piAmount;

    public PaymentInstructionResponseListener(FinalCheckoutFragment fragment, String payMethodId, String billingAddressId, String piAmount) {
        this.fragment = fragment;
        this.payMethodId = payMethodId;
        this.billingAddressId = billingAddressId;
        this.piAmount = piAmount;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (this.fragment.isAdded()) {
            JSONObject paymentData = new JSONObject();
            try {
                paymentData.put("billing_address_id", this.billingAddressId);
                paymentData.put("piAmount", this.piAmount);
                paymentData.put("payMethodId", this.payMethodId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PaymentTokenRequest paymentInstructionRequest = new PaymentTokenRequest(this.fragment, Request.Method.POST, "https://www.shop.example/wcs/resources/store/10001/cart/@self/payment_instruction", paymentData, new PrecheckoutResponseListener(this.fragment, this.payMethodId), new PaymentErrorListener(this.fragment));

            paymentInstructionRequest.setShouldCache(false);
            paymentInstructionRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(paymentInstructionRequest, "SHOP_APP");
        }

    }
}
