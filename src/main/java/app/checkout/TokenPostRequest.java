package app.checkout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

/**
 * Unlike AuthenticatedRequest2, this request passes jsonRequest on to super as the body.
 */
public class TokenPostRequest extends h1.g_2 {
	
	public final FinalCheckoutFragment fragment;

	public TokenPostRequest(FinalCheckoutFragment fragment, int method, String url, JSONObject jsonRequest,
			g1.q_2.b_2 listener,
			g1.q_2.a_2 errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		
		this.fragment = fragment;
	}

	/**
	 * Reads both tokens from preferences on every call, so tokens stored after construction are
	 * still used.
	 */
	@Override
	public Map<String, String> k() {
		Map<String, String>  params = new HashMap<String, String>();
    	final String tokenString = PrefsHelper.readPref(fragment.k(), "WCToken");
			
		final String trustedString = PrefsHelper.readPref(fragment.k(), "WCTrustedToken");
        
		params.put("WCToken", tokenString);
		params.put("WCTrustedToken", trustedString);
      
        return params;
	}

}
