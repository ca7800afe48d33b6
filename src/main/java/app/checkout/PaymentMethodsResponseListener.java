/*
 * Turns the usable-payment response into PaymentMethod entries in the fragment's usablePayments
 * and one radio button each in paymentRadioGroup, in response order. The button text is the
 * method's description, which onClick later matches against usablePayments. Once done it dismisses
 * the loading dialog opened in onCreateView.
 */
package app.checkout;

import com.android.volley.Response;

import android.view.LayoutInflater;
import android.view.View;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.ToggleableRadioButton;
import app.model.PaymentMethod;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentMethodsResponseListener implements Response.Listener<JSONObject> {
    public final FinalCheckoutFragment fragment;

    public PaymentMethodsResponseListener(FinalCheckoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (this.fragment.isAdded()) {
            try {
                JSONArray paymentArray = response.getJSONArray("usablePaymentInformation");

                int i = 0;

                JSONObject paymentJson;
                for(; i < paymentArray.length(); ++i) {
                    paymentJson = paymentArray.getJSONObject(i);
                    PaymentMethod paymentMethod = new PaymentMethod();
                    paymentMethod.description = paymentJson.getString("description");
                    // paymentMethodName is stored as payMethodId, the value later posted in the
                    // payment instruction.
                    paymentMethod.payMethodId = paymentJson.getString("paymentMethodName");
                    this.fragment.usablePayments.add(paymentMethod);
                    ToggleableRadioButton button = (ToggleableRadioButton)LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.addview_radiobutton, null);
                    // Ids are three times the position: 0, 3 and 6 for the first three methods.
                    button.setId(i * 2 + i);
                    button.setText(paymentJson.getString("description"));

                    // A hidden button is still added to the group, and its method stays in
                    // usablePayments.
                    if (this.fragment.creditCardOnly && !paymentJson.getString("description").contains("Credit Card")) {
                        button.setVisibility(View.GONE);
                    }

                    this.fragment.paymentRadioGroup.addView(button);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Dismissed even when parsing fails, but only while isAdded() is true.
            this.fragment.progressDialog.dismiss();
        }
    }
}
