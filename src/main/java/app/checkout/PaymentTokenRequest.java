package app.checkout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

/**
 * Request tied to a FinalCheckoutFragment.
 */
public class PaymentTokenRequest extends h1.g_2 {
    public final FinalCheckoutFragment owner;

    public PaymentTokenRequest(final FinalCheckoutFragment owner, final int method, final String url, final JSONObject jsonObject, final g1.q_2.b_2 listener, final g1.q_2.a_2 errorListener) {
        super(method, url, jsonObject, listener, errorListener);
        this.owner = owner;
    }

    /**
     * Both token values are read from preferences through the owner's host activity on every call,
     * so a token saved after construction is used.
     */
    @Override
    public Map<String, String> k() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("WCToken", PrefsHelper.readPref(owner.getHostActivity(), "WCToken"));
        map.put("WCTrustedToken", PrefsHelper.readPref(owner.getHostActivity(), "WCTrustedToken"));


        return map;
    }
}
