/*
 * JSON request for wish-list creation that sends the stored WCToken and WCTrustedToken headers. It
 * reads them from preferences through the host fragment's activity whenever headers are requested.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import app.ui.PrefsHelper;

import org.json.JSONObject;

public class WishlistCreateRequest extends JsonObjectRequest {

    public final WishlistsFragment host;

    public WishlistCreateRequest(WishlistsFragment fragment, int method, String url, JSONObject jsonRequest,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);

        // Kept for getHeaders, which needs the fragment's activity to read preferences.
        this.host = fragment;

    }

    @Override
    public Map<String, String> getHeaders() {
        // Only these two headers are returned.
        HashMap<String, String> headers = new HashMap<>();
        // token headers
        headers.put("WCToken", PrefsHelper.readPref(host.getActivity(), "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(host.getActivity(), "WCTrustedToken"));

        return headers;
    }


}
