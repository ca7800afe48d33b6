package app.checkout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class HeadersRequest extends h1.g_2 {
    public final ProductFragment owner;

    public HeadersRequest(ProductFragment owner, int method, String urlGpCache, JSONObject object, g1.q_2.b_2 listener, g1.q_2.a_2 progressErrorListener) {
        super(method, urlGpCache, object, listener, progressErrorListener);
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
