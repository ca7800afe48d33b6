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
    public void onResponse(JSONObject resultJson) {
        if (!fragment.isAdded()) return;
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }


        PaymentRedirect res = new Gson().fromJson(resultJson.toString(), PaymentRedirect.class);

        if (res != null) {
            if (res.url != null && !res.url.isEmpty()) {
                String knetUrl = res.url + "paymentid=" + res.paymentId + "&" + "notify_EMailSender_recipent=" + fragment.email;
                Fragment websiteVisitFragment = new KnetPaymentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("knet_webview_url", knetUrl);
                bundle.putString("civilid", fragment.civilId);
                bundle.putString("customerno", fragment.customerNo);
                websiteVisitFragment.setArguments(bundle);
                ((AccountActivity) fragment.getActivity()).replaceFragment(websiteVisitFragment, true);
            }
        }
    }

}
