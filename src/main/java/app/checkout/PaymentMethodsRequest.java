/*
 * Volley JSON request used to fetch the cart's usable payment methods, sending the WCToken and
 * WCTrustedToken values read from preferences through the fragment's activity.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import android.content.Context;

import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Request that sends the stored session tokens as headers. */
public class PaymentMethodsRequest extends JsonObjectRequest {
    public final FinalCheckoutFragment fragment;

    public PaymentMethodsRequest(FinalCheckoutFragment fragment, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // super always receives a null body, whatever jsonRequest holds.
        super(method, url, null, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public Map<String, String> getHeaders() {

        // A fresh map is built on each call, so the tokens are read from preferences whenever
        // Volley asks for headers.
        HashMap<String, String> headers = new HashMap<>();
        Context context = this.fragment.getActivity();
        headers.put("WCToken", PrefsHelper.readPref(context, "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(context, "WCTrustedToken"));

        return headers;
    }



}
