/*
 * JSON request for the checkout flow that adds the two token headers. They are read from
 * preferences through the fragment's activity each time Volley asks for headers, so the fragment
 * needs an attached activity at send time.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TokenRequest extends JsonObjectRequest {

    public final FinalCheckoutFragment fragment;

    public TokenRequest(FinalCheckoutFragment fragment, int method,
                        String url,
                        JSONObject jsonRequest,
                        Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map replaces Volley's default headers, so the request's own header map holds just
        // these two entries.
        HashMap<String, String> headers = new HashMap<String, String>();
        String WCToken = PrefsHelper.readPref(fragment.getActivity(), "WCToken");
        String WCTrustedToken = PrefsHelper.readPref(fragment.getActivity(), "WCTrustedToken");
        headers.put("WCToken", WCToken);
        headers.put("WCTrustedToken", WCTrustedToken);
        return headers;
    }
}
