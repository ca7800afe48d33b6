package app.login;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ellato.wcsandroid.utils.AppController;

import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The login call (POST loginidentity): the saved WCToken and WCTrustedToken as headers, so that the
 * server can merge the guest's cart (mergeCart), and the session cookie of the answer saved.
 */
public class LoginRequest extends JsonObjectRequest {

    public final AccountActivity activity;

    public LoginRequest(AccountActivity activity, int method, String url, JSONObject body,
                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("WCToken", PrefsHelper.readPref(activity, "WCToken"));
        params.put("WCTrustedToken", PrefsHelper.readPref(activity, "WCTrustedToken"));
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        AppController.getInstance().saveSessionCookie(response.headers);
        return super.parseNetworkResponse(response);
    }
}
