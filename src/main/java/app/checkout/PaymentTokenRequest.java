/*
 * Volley JSON request for the final checkout fragment that sends the given body with the saved
 * WCToken and WCTrustedToken values as its only headers.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class PaymentTokenRequest extends JsonObjectRequest {
    public final FinalCheckoutFragment owner;

    public PaymentTokenRequest(final FinalCheckoutFragment owner, final int method, final String url, final JSONObject jsonObject, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        super(method, url, jsonObject, listener, errorListener);
        this.owner = owner;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Built fresh for each call from preferences read through owner.getActivity(); a detached
        // owner leaves no activity to read them with.
        final HashMap<String, String> map = new HashMap<>();
        map.put("WCToken", PrefsHelper.readPref(owner.getActivity(), "WCToken"));
        map.put("WCTrustedToken", PrefsHelper.readPref(owner.getActivity(), "WCTrustedToken"));


        return map;
    }
}
