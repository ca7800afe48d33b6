/*
 * JSON request whose only added behavior is attaching the two stored session tokens as headers. It
 * reads them through the owning wish-list detail fragment's activity.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class WishlistAddToCartRequest extends JsonObjectRequest {
	
	public final WishlistDetailFragment fragment;

	public WishlistAddToCartRequest(WishlistDetailFragment fragment, int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		
		// The fragment is kept so getHeaders can reach its activity's preferences when the request
		// is sent.
		this.fragment = fragment;
	}

	/**
	 * Both tokens are read from preferences each time this is called, not when the request is
	 * built.
	 */
	@Override
	public Map<String, String> getHeaders() {
		// Only these two headers are returned, in a new map on each call.
		Map<String, String>  params = new HashMap<String, String>();
		params.put("WCToken", PrefsHelper.readPref(fragment.getActivity(), "WCToken"));
		params.put("WCTrustedToken", PrefsHelper.readPref(fragment.getActivity(), "WCTrustedToken"));
      
        return params;
	}

}
