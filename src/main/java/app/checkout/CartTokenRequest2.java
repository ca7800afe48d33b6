package app.checkout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class CartTokenRequest2 extends h1.g_2 {

    public final FinalCheckoutFragment fragment;

    public CartTokenRequest2(FinalCheckoutFragment fragment, int method, String url, JSONObject jsonRequest, g1.q_2.b_2 listener, g1.q_2.a_2 errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.fragment = fragment;
    }

    /**
     * Builds a new header map on every call and reads both tokens from preferences each time, so
     * the latest stored values are used.
     */
    @Override
    public Map<String, String> k() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("WCToken", PrefsHelper.readPref(fragment.getActivity(), "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(fragment.getActivity(), "WCTrustedToken"));
        return headers;
    }
}
