package app.checkout;

import java.util.HashMap;
import java.util.Map;

import app.ui.PrefsHelper;

import org.json.JSONObject;

public class TokenJsonRequest extends h1.g_2 {

    public final WishListFragment host;

    public TokenJsonRequest(WishListFragment fragment, int method, String url, JSONObject jsonRequest,
                            g1.q_2.b_2 listener, g1.q_2.a_2 errorListener) {
        super(method, url, jsonRequest, listener, errorListener);

        this.host = fragment;

    }

    @Override
    public Map<String, String> k() {
        HashMap<String, String> headers = new HashMap<>();
        // token headers
        headers.put("WCToken", PrefsHelper.readPref(host.getActivity(), "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(host.getActivity(), "WCTrustedToken"));

        return headers;
    }


}
