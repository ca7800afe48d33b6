/*
 * A JSON request for RegisterFragment that sends the stored WCToken and WCTrustedToken as headers.
 */
package app.login2;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterRequest extends JsonObjectRequest {
    public final RegisterFragment fragment;

    public RegisterRequest(RegisterFragment registerFragment, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.fragment = registerFragment;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("WCToken", PrefsHelper.readPref(this.fragment.getActivity(), "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(this.fragment.getActivity(), "WCTrustedToken"));
        return headers;
    }
}
