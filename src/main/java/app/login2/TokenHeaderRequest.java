/*
 * A JSON request that LoginFragment uses for the profile fetch, adding the stored WCToken and
 * WCTrustedToken as headers.
 */
package app.login2;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TokenHeaderRequest extends JsonObjectRequest {
    public final LoginFragment fragment;

    public TokenHeaderRequest(LoginFragment loginFragment, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
        this.fragment = loginFragment;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("WCToken", PrefsHelper.readPref(this.fragment.getActivity(), "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(this.fragment.getActivity(), "WCTrustedToken"));
        return headers;
    }
}
