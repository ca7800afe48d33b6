package app.checkout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class NoBodyHeadersRequest extends h1.g_2 {
    public final CartFragment owner;

    // The given body is ignored; the request is always sent without one
    public NoBodyHeadersRequest(CartFragment owner, int method, String url, JSONObject o, g1.q_2.b_2 jsonObjectListener, g1.q_2.a_2 shippingErrorListener) {
        // Because null is passed here, the o argument has no effect on the request, whatever the
        // caller supplies.
        super(method, url, null, jsonObjectListener, shippingErrorListener);
        this.owner = owner;
    }

    // Sends the stored session tokens with the request
    @Override
    public Map<String, String> k() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("WCToken", PrefsHelper.readPref(owner.k(), "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(owner.k(), "WCTrustedToken"));
        return headers;
    }
}
