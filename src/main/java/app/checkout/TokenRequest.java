package app.checkout;

import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TokenRequest extends h1.g_2 {

    public final FinalCheckoutFragment fragment;

    public TokenRequest(FinalCheckoutFragment fragment, int method,
                        String url,
                        JSONObject obj,
                        g1.q_2.b_2 listener,
                        g1.q_2.a_2 errorHandler) {
        super(method, url, null, listener, errorHandler);
        this.fragment = fragment;
    }

    @Override
    public Map<String, String> k() {
        HashMap<String, String> headers = new HashMap<String, String>();
        String WCToken = PrefsHelper.readPref(fragment.k(), "WCToken");
        String WCTrustedToken = PrefsHelper.readPref(fragment.k(), "WCTrustedToken");
        headers.put("WCToken", WCToken);
        headers.put("WCTrustedToken", WCTrustedToken);
        return headers;
    }
}
