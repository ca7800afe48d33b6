package app.checkout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class AuthHeaderRequest extends h1.g_2 {

	public final CheckoutFragment owner;

	public AuthHeaderRequest(CheckoutFragment owner, int method, String url, JSONObject payload, g1.q_2.b_2 listener, g1.q_2.a_2 errorListener) {
		super(method, url, null, listener, errorListener);
		this.owner = owner;
	}

	/**
	 * Each request carries the stored WCToken and WCTrustedToken preferences as headers, read
	 * afresh on each call.
	 */
	@Override
	public Map<String, String> k() {
		HashMap<String, String> res = new HashMap<String, String>();
		res.put("WCToken", PrefsHelper.readPref(owner.k(), "WCToken"));
		res.put("WCTrustedToken", PrefsHelper.readPref(owner.k(), "WCTrustedToken"));
		return res;
	}

}
