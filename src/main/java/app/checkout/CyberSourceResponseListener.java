package app.checkout;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import app.login.AccountActivity;
import app.login.PaymentFragment;

/**
 * Handles the payment response. On success it opens the payment screen with the returned success
 * URL.
 */
public class CyberSourceResponseListener implements g1.q_2.b_2 {
    public final FinalCheckoutFragment fragment;
        @Override public void c(Object o) {
            JSONObject response = (JSONObject) o;
            // Does nothing when this check on the fragment fails, not even closing the progress
            // dialog.
            if (!this.fragment.I()) return;
            if (this.fragment.payProgressDialog != null && this.fragment.payProgressDialog.isShowing()) {
                this.fragment.payProgressDialog.dismiss();
            }
            // Without a "success" key, only the progress dialog is closed. A missing "successURL"
            // passes an empty string.
            if (response.has("success")) {
                Fragment checkoutFragment = this.fragment;
                String successUrl = response.optString("successURL");
                if (checkoutFragment.I()) {
                    Fragment paymentFragment = new PaymentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("cyberSourceUrl", successUrl);
                    paymentFragment.p0(bundle);
                    ((AccountActivity) checkoutFragment.k()).replaceFragment(paymentFragment, true);
                }
            }
        }

    public CyberSourceResponseListener(FinalCheckoutFragment fragment) {
        this.fragment = fragment;
    }
}
