/*
 * Turns the compose-payment reply into a PaymentRedirect and, when it carries a non-empty URL,
 * opens KnetPaymentFragment on the resulting payment page. It passes along the civil ID and
 * customer number that fetchConfirmation later needs.
 */
package app.installment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.login.AccountActivity;
import app.model.PaymentRedirect;

import com.android.volley.Response;
import com.google.gson.Gson;

import org.json.JSONObject;

public class PaymentResponseListener implements Response.Listener<JSONObject> {


    public final TransactionSummaryFragment fragment;

    public PaymentResponseListener(TransactionSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (!fragment.isAdded()) return;
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }


        PaymentRedirect redirect = new Gson().fromJson(response.toString(), PaymentRedirect.class);

        if (redirect != null) {
            if (redirect.url != null && !redirect.url.isEmpty()) {
                // paymentid is appended straight onto the server URL with no separator, so that
                // URL must already end in '?' or '&'. The recipient email from the summary
                // fragment follows after an '&'.
                String knetUrl = redirect.url + "paymentid=" + redirect.paymentId + "&" + "notify_EMailSender_recipent=" + fragment.email;
                Fragment knetFragment = new KnetPaymentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("knet_webview_url", knetUrl);
                bundle.putString("civilid", fragment.civilId);
                bundle.putString("customerno", fragment.customerNo);
                knetFragment.setArguments(bundle);
                ((AccountActivity) fragment.getActivity()).replaceFragment(knetFragment, true);
            }
        }
    }

}
