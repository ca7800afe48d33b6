package app.checkout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class ThirdHeadersRequest extends h1.g_2 {
    public final WishlistFragment owner;

    public ThirdHeadersRequest(WishlistFragment owner, int method, String url, JSONObject invoiceRequest, g1.q_2.b_2 listener, g1.q_2.a_2 errorListener) {
        super(method, url, invoiceRequest, listener, errorListener);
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
