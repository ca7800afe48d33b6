package app.checkout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class SecondHeadersRequest extends h1.g_2 {
    public final FinalCheckoutFragment owner;

    public SecondHeadersRequest(FinalCheckoutFragment owner, int method, String url, JSONObject paymentInfoJson, g1.q_2.b_2 listener, g1.q_2.a_2 errorListener) {
        super(method, url, paymentInfoJson, listener, errorListener);
        this.owner = owner;
    }

    // Sends the stored session tokens with the request
    @Override
    public Map<String, String> k() {
        Map<String, String> headers = new HashMap<>();
        headers.put("WCToken", PrefsHelper.readPref(owner.k(), "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(owner.k(), "WCTrustedToken"));
        return headers;
    }
}
