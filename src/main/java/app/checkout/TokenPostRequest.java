/*
 * Volley JsonObjectRequest used by FinalCheckoutFragment that sends its JSON body with the stored
 * WCToken and WCTrustedToken preferences as headers. The headers are read from preferences each
 * time getHeaders is called, through fragment.getActivity(), so the fragment needs an activity
 * then.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

/**
 * Unlike OrderRequest, this request passes jsonRequest on to super as the body.
 */
public class TokenPostRequest extends JsonObjectRequest {
	
	public final FinalCheckoutFragment fragment;

	public TokenPostRequest(FinalCheckoutFragment fragment, int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		
		this.fragment = fragment;
	}

	@Override
	public Map<String, String> getHeaders() {
		// Any other headers that JsonObjectRequest would supply are replaced by this map of the
		// two tokens.
		Map<String, String>  params = new HashMap<String, String>();
    	final String tokenString = PrefsHelper.readPref(fragment.getActivity(), "WCToken");
			
		final String trustedString = PrefsHelper.readPref(fragment.getActivity(), "WCTrustedToken");
        
		params.put("WCToken", tokenString);
		params.put("WCTrustedToken", trustedString);
      
        return params;
	}

}
