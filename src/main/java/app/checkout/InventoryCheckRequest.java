/*
 * A Volley JSON request for FinalCheckoutFragment that forwards its body and listeners to
 * JsonObjectRequest and adds the stored WCToken and WCTrustedToken headers.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class InventoryCheckRequest extends JsonObjectRequest {

    public final FinalCheckoutFragment fragment;

    public InventoryCheckRequest(FinalCheckoutFragment fragment, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Builds a new map on every call, reading both tokens from preferences through the
        // fragment's activity. A detached fragment leaves no activity to read them with.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("WCToken", PrefsHelper.readPref(fragment.getActivity(), "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(fragment.getActivity(), "WCTrustedToken"));
        return headers;
    }
}
