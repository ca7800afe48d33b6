package app.checkout;

import android.util.Log;

import org.json.JSONObject;

public class BurganMemberResponseListener implements g1.q_2.b_2 {

    public final CartFragment fragment;

    public BurganMemberResponseListener(CartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void c(Object o) {
        JSONObject response = (JSONObject) o;
        Log.w("aaaaaaa", response.toString());
        if(!fragment.I()){
            return;
        }
        if (response.optString("memberGroup").equals("BurganBankCustomerGroup")
                && response.optBoolean("result")) {
            fragment.burganCheckBox.setChecked(true);
        }
    }
}
