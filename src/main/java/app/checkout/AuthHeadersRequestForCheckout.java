/*
 * Sends a Volley JSON request for the final checkout fragment, with headers holding the WCToken
 * and WCTrustedToken values from preferences. getHeaders builds a fresh map each time Volley asks,
 * reading both tokens through the fragment's activity at that moment. The map replaces
 * JsonObjectRequest's empty default headers.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthHeadersRequestForCheckout extends JsonObjectRequest {

    public final FinalCheckoutFragment fragment;

    public AuthHeadersRequestForCheckout(FinalCheckoutFragment fragment, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("WCToken", PrefsHelper.readPref(fragment.getActivity(), "WCToken"));
        params.put("WCTrustedToken", PrefsHelper.readPref(fragment.getActivity(), "WCTrustedToken"));

        return params;
    }
}
