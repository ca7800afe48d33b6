package app.checkout;

import app.common.LoadingDialog;
import app.common.OrderStatusHelper;

import org.json.JSONObject;

public class RetryResponseListener implements g1.q_2.b_2 {

    public final AddressListFragment fragment;
    public final LoadingDialog progressDialog;

    public RetryResponseListener(AddressListFragment fragment, LoadingDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void c(Object o) {
        JSONObject json = (JSONObject) o;
        if(!fragment.I()){
            return;
        }
        String TAG = OrderStatusHelper.TAG;
        fragment.loadPersonData();
        progressDialog.dismiss();
    }
}
