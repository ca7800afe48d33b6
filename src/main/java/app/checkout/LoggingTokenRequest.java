package app.checkout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class LoggingTokenRequest extends h1.g_2 {
	
	public final WishlistFragment fragment;

	public LoggingTokenRequest(WishlistFragment fragment, int method, String url, JSONObject jsonRequest,
			g1.q_2.b_2 listener,
			g1.q_2.a_2 errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		
		this.fragment = fragment;
	}

	/**
	 * Both tokens are read from preferences each time this is called, not when the request is
	 * built.
	 */
	@Override
	public Map<String, String> k() {
		Map<String, String>  params = new HashMap<String, String>();
		params.put("WCToken", PrefsHelper.readPref(fragment.k(), "WCToken"));
		params.put("WCTrustedToken", PrefsHelper.readPref(fragment.k(), "WCTrustedToken"));
      
        return params;
	}

}
