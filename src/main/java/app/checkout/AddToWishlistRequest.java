/*
 * A Volley JSON request used by WishlistsFragment that sends the stored WCToken and WCTrustedToken
 * values as headers.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class AddToWishlistRequest extends JsonObjectRequest {

        public final WishlistsFragment fragment;

        public AddToWishlistRequest(WishlistsFragment fragment, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
            this.fragment = fragment;
        }

        @Override
        public Map<String, String> getHeaders() {
            // A fresh map is built on each call, so only these two headers are sent. Both are read
            // from preferences through the fragment's activity when Volley asks for them, so the
            // fragment must still be attached at that point.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("WCToken", PrefsHelper.readPref(fragment.getActivity(), "WCToken"));
            headers.put("WCTrustedToken", PrefsHelper.readPref(fragment.getActivity(), "WCTrustedToken"));
            return headers;
        }
    }
