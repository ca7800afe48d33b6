package app.checkout;

import android.content.Context;

import app.ui.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Order request that sends both session tokens as headers. They are read from preferences at send
 * time through the fragment's context.
 */
public class OrderDetailRequest extends h1.g_2 {
    public final OrderDetailFragment fragment;

    public OrderDetailRequest(
            final OrderDetailFragment fragment,
            final int method,
            final String url,
            final JSONObject requestJson,
            final g1.q_2.b_2 listener,
            final g1.q_2.a_2 errorListener) {
        super(method, url, null, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public Map<String, String> k(){
        final Context context = this.fragment.k();
        Map<String, String> headers = new HashMap<>();
        headers.put("WCToken", PrefsHelper.readPref(context, "WCToken"));
        headers.put("WCTrustedToken", PrefsHelper.readPref(context, "WCTrustedToken"));
        return headers;
    }

}
