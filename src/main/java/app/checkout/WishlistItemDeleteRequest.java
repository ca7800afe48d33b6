/*
 * A JSON request whose headers carry the two session tokens, read from preferences through the
 * owner fragment's activity. The method, URL, body and both listeners pass straight to
 * JsonObjectRequest.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class WishlistItemDeleteRequest extends JsonObjectRequest {
    public final WishlistDetailFragment owner;

    public WishlistItemDeleteRequest(WishlistDetailFragment owner, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.owner = owner;
    }

    // Sends the stored session tokens with the request
    @Override
    public Map<String, String> getHeaders() {
        // A fresh map is built on each call, so only these two headers are sent, with whatever
        // tokens are stored at that moment.
        Map<String, String> headers = new HashMap<>();
        headers.put("WCToken", PrefsHelper.readPref(owner.getActivity(), "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(owner.getActivity(), "WCTrustedToken"));
        return headers;
    }
}
