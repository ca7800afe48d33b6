package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class NoBodyHeadersRequest extends JsonObjectRequest {
    public final CartFragment owner;

    // The given body is ignored; the request is always sent without one
    public NoBodyHeadersRequest(CartFragment owner, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Because null is passed here, the jsonRequest argument has no effect on the request, whatever the
        // caller supplies.
        super(method, url, null, listener, errorListener);
        this.owner = owner;
    }

    // Sends the stored session tokens with the request
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("WCToken", PrefsHelper.readPref(owner.getActivity(), "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(owner.getActivity(), "WCTrustedToken"));
        return headers;
    }
}
