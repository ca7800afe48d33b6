/*
 * Sends a Volley JSON request whose headers carry the WCToken and WCTrustedToken values, read from
 * preferences through the cart fragment's activity. getHeaders builds a new map on each call. The
 * tokens are therefore read when Volley asks for headers, not when the request is built, and they
 * replace the empty default header map.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthHeadersRequest extends JsonObjectRequest {

    public final CartFragment fragment;

    public AuthHeadersRequest(CartFragment fragment, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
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
