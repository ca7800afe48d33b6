/*
 * Attaches the two stored session tokens as headers to a JSON request that is bound to an
 * AccountActivity.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.login.AccountActivity;
import app.ui.PrefsHelper;

/**
 * The sign-out request (DELETE loginidentity/@self), sent with the stored tokens of the user who
 * signs out.
 */
public class LogoutRequest extends JsonObjectRequest {
    public final AccountActivity activity;

    public LogoutRequest(AccountActivity activity, int method, String url, JSONObject jsonRequest,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on each call, and both tokens are read from the activity's
        // preferences each time, so a token saved after construction is still sent.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("WCToken", PrefsHelper.readPref(activity, "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(activity, "WCTrustedToken"));
        return headers;
    }
}
