/*
 * A Volley JSON request whose headers are the WCToken and WCTrustedToken values read from
 * preferences through the owning order-history fragment's activity.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class AuthHeaderRequest extends JsonObjectRequest {

	public final OrderHistoryFragment owner;

	public AuthHeaderRequest(OrderHistoryFragment owner, int method, String url, JSONObject payload, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, null, listener, errorListener);
		this.owner = owner;
	}

	@Override
	public Map<String, String> getHeaders() {
		// The map is rebuilt on each call, so it carries the tokens stored at that moment, and
		// both reads go through owner.getActivity().
		HashMap<String, String> res = new HashMap<String, String>();
		res.put("WCToken", PrefsHelper.readPref(owner.getActivity(), "WCToken"));
		res.put("WCTrustedToken", PrefsHelper.readPref(owner.getActivity(), "WCTrustedToken"));
		return res;
	}

}
