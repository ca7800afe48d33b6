/*
 * Handles a member-group lookup for the cart. When the response names the expected member group
 * and its result flag is true, the cart's checkbox is ticked; in every other case the box is left
 * as it was.
 */
package app.checkout;

import com.android.volley.Response;

import android.util.Log;

import org.json.JSONObject;

public class BurganMemberResponseListener implements Response.Listener<JSONObject> {

    public final CartFragment fragment;

    public BurganMemberResponseListener(CartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.w("aaaaaaa", response.toString());
        if(!fragment.isAdded()){
            return;
        }
        if (response.optString("memberGroup").equals("BurganBankCustomerGroup")
                && response.optBoolean("result")) {
            fragment.burganCheckBox.setChecked(true);
        }
    }
}
