package app.login;

import android.util.Log;

import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TokenAuthRequest extends h1.g_2 {

    public final PaymentFragment paymentFragment;

    public TokenAuthRequest(PaymentFragment paymentFragment, int method, String url, JSONObject jsonRequest,
                     g1.q_2.b_2 listener, g1.q_2.a_2 errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.paymentFragment = paymentFragment;
    }

    /**
     * Custom headers
     */
    @Override
    public Map<String, String> k() {
        HashMap<String, String> headers = new HashMap<String, String>();

        Log.d("SHOP_APP", "WCToken = [hidden]");

        headers.put("WCToken", PrefsHelper.readPref(paymentFragment.k(), "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(paymentFragment.k(), "WCTrustedToken"));
        return headers;
    }
}
