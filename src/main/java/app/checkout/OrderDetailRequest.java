/*
 * Volley JSON request for order product details. It sends no body, and when headers are built it
 * adds the WCToken and WCTrustedToken stored in preferences, read through the fragment's activity.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Context;

import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailRequest extends JsonObjectRequest {
    public final OrderDetailFragment fragment;

    public OrderDetailRequest(
            final OrderDetailFragment fragment,
            final int method,
            final String url,
            final JSONObject requestJson,
            final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public Map<String, String> getHeaders(){
        // The fragment must still be attached when Volley asks for headers; a detached fragment
        // returns null from getActivity().
        final Context context = this.fragment.getActivity();
        Map<String, String> headers = new HashMap<>();
        headers.put("WCToken", PrefsHelper.readPref(context, "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(context, "WCTrustedToken"));
        return headers;
    }

}
