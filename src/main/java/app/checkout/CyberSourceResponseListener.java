/*
 * Handles the payment-instruction response for the final checkout screen. While the fragment is
 * attached, it dismisses any showing progress dialog. If the JSON has a "success" key, it opens a
 * PaymentFragment whose arguments carry the response's successURL under "cyberSourceUrl", swapping
 * it in through the host AccountActivity.
 */
package app.checkout;

import com.android.volley.Response;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import app.login.AccountActivity;
import app.login.PaymentFragment;

public class CyberSourceResponseListener implements Response.Listener<JSONObject> {
    public final FinalCheckoutFragment fragment;
        @Override public void onResponse(JSONObject response) {
            if (!this.fragment.isAdded()) return;
            if (this.fragment.paymentInstructionProgressDialog != null && this.fragment.paymentInstructionProgressDialog.isShowing()) {
                this.fragment.paymentInstructionProgressDialog.dismiss();
            }
            if (response.has("success")) {
                Fragment checkoutFragment = this.fragment;
                // optString returns an empty string when successURL is absent, so the payment
                // screen then receives "".
                String successUrl = response.optString("successURL");
                if (checkoutFragment.isAdded()) {
                    Fragment paymentFragment = new PaymentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("cyberSourceUrl", successUrl);
                    paymentFragment.setArguments(bundle);
                    ((AccountActivity) checkoutFragment.getActivity()).replaceFragment(paymentFragment, true);
                }
            }
        }

    public CyberSourceResponseListener(FinalCheckoutFragment fragment) {
        this.fragment = fragment;
    }
}
