package app.checkout;

import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Same token map as AuthHeadersRequest, but the preferences are read through the
 * FinalCheckoutFragment's context.
 */
public class AuthHeadersRequestForCheckout extends h1.g_2 {

    public final FinalCheckoutFragment fragment;

    public AuthHeadersRequestForCheckout(FinalCheckoutFragment fragment, int method, String url, JSONObject jsonRequest, g1.q_2.b_2 listener, g1.q_2.a_2 errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.fragment = fragment;
    }

    /**
     * A new map is built on every call, so the current stored WCToken and WCTrustedToken values
     * are used each time.
     */
    @Override
    public Map<String, String> k() {
        HashMap<String, String> params = new HashMap<>();
        params.put("WCToken", PrefsHelper.readPref(fragment.k(), "WCToken"));
        params.put("WCTrustedToken", PrefsHelper.readPref(fragment.k(), "WCTrustedToken"));

        return params;
    }
}
