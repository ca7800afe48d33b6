/*
 * JSON request that adds the stored WCToken and WCTrustedToken as headers, read from preferences
 * through the given payment fragment's activity. CyberSourceWebViewClient uses it for the checkout
 * post after an accepted payment.
 */
package app.login;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import android.util.Log;

import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TokenAuthRequest extends JsonObjectRequest {

    public final PaymentFragment paymentFragment;

    public TokenAuthRequest(PaymentFragment paymentFragment, int method, String url, JSONObject jsonRequest,
                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.paymentFragment = paymentFragment;
    }

    /**
     * Custom headers
     */
    @Override
    public Map<String, String> getHeaders() {
        // Tokens are read when Volley asks for the headers, so the fragment must still have an
        // activity at that moment.
        HashMap<String, String> headers = new HashMap<String, String>();

        // Only a placeholder is logged, not the token value.
        Log.d("SHOP_APP", "WCToken = [hidden]");

        headers.put("WCToken", PrefsHelper.readPref(paymentFragment.getActivity(), "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(paymentFragment.getActivity(), "WCTrustedToken"));
        return headers;
    }
}
