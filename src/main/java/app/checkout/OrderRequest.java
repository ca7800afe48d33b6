/*
 * Volley JsonObjectRequest for order details that adds the stored WCToken and WCTrustedToken
 * preferences as headers, with null as the body given to super. The headers are read on each
 * getHeaders call through fragment.getActivity(), so the fragment must still have an activity when
 * Volley asks for them.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class OrderRequest extends JsonObjectRequest {
	
	public final OrderDetailFragment fragment;

	public OrderRequest(OrderDetailFragment fragment, int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, null, listener, errorListener);
		
		this.fragment = fragment;
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String>  params = new HashMap<String, String>();
    	final String tokenString = PrefsHelper.readPref(fragment.getActivity(), "WCToken");
			
		final String trustedString = PrefsHelper.readPref(fragment.getActivity(), "WCTrustedToken");
        
		params.put("WCToken", tokenString);
		params.put("WCTrustedToken", trustedString);
      
        return params;
	}

}
