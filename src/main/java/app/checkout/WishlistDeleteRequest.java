/*
 * Volley JSON request tied to a WishlistsFragment, with getHeaders built the same way as in
 * TrustedTokenRequest.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Request that adds the stored WCToken and WCTrustedToken as headers. Both are read through the
 * owning WishlistsFragment.
 */
public class WishlistDeleteRequest extends JsonObjectRequest {

    public final WishlistsFragment fragment;

    public WishlistDeleteRequest(WishlistsFragment fragment, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);

        this.fragment=fragment;
    }

    @Override
    public Map<String, String> getHeaders() {

        // A new map is built on each call, and only these two headers are returned;
        // JsonObjectRequest supplies the content type through getBodyContentType, not through this
        // map.
        Map<String, String> headers =
                new HashMap<String, String>();

        // The tokens are read through the fragment's activity as the preferences context.
        headers.put("WCToken", PrefsHelper.readPref(fragment.getActivity(), "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(fragment.getActivity(), "WCTrustedToken"));

        return headers;
    }
}
