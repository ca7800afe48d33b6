/*
 * Sends an address save as a Volley JSON request. When Volley builds the request, it attaches the
 * WCToken and WCTrustedToken values read from preferences through the owning form's activity.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Context;

import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddressSaveRequest extends JsonObjectRequest {
    public final AddressFormFragment owner;

    public AddressSaveRequest(AddressFormFragment owner, int method, String url,
                         JSONObject jsonRequest,
                         Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.owner = owner;
    }
    @Override
    public Map<String, String> getHeaders() {
        // The context comes from the owner at send time, so the form should still be attached;
        // getActivity() returns null once the fragment is detached.
        final Context context = this.owner.getActivity();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("WCToken", PrefsHelper.readPref(context, "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(context, "WCTrustedToken"));
        return headers;
    }
}
