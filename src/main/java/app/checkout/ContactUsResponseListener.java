package app.checkout;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

import app.common.OrderStatusHelper;

import org.json.JSONObject;

public class ContactUsResponseListener implements g1.q_2.b_2 {

    public final ContactFragment fragment;

    public ContactUsResponseListener(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void c(Object o) {
        JSONObject response = (JSONObject) o;
        String TAG = OrderStatusHelper.TAG;
        ((HomeActivity) fragment.k()).dismissLoadingDialog();
        fragment.setTitle2(fragment.G(R.string.success_contactussend));
    }
}
