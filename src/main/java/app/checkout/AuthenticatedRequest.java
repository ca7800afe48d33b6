/*
 * Sends a Volley JSON-object request whose headers carry the WCToken and WCTrustedToken values,
 * read from preferences through the owning fragment's activity. The response is parsed exactly as
 * JsonObjectRequest parses it.
 */
package app.checkout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import app.ui.PrefsHelper;

public class AuthenticatedRequest extends JsonObjectRequest
{
    public final ProductDetailFragment owner;

    public AuthenticatedRequest(ProductDetailFragment owner, int method, String url, JSONObject jsonObject,
                                Response.Listener<JSONObject> androidListener,
                                Response.ErrorListener androidErrorListener)
    {
        super(method, url, jsonObject, androidListener, androidErrorListener);
        this.owner = owner;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // A fresh map replaces the base class's headers, so only these two entries are sent. Both
        // are read from owner.getActivity() when Volley asks for the headers.
        Map<String, String> params = new HashMap<String, String>();
        params.put("WCToken", PrefsHelper.readPref(owner.getActivity(), "WCToken"));
        params.put("WCTrustedToken", PrefsHelper.readPref(owner.getActivity(), "WCTrustedToken"));
        return params;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response)
    {
        return super.parseNetworkResponse(response);
    }
}
