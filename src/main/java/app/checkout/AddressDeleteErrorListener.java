package app.checkout;

import com.ellato.wcsandroid.R;

import app.common.LoadingDialog;

public class AddressDeleteErrorListener implements g1.q_2.a_2 {

    public final AddressListFragment fragment;
    public final LoadingDialog progressDialog;

    public AddressDeleteErrorListener(AddressListFragment fragment, LoadingDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void f(g1.u error) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        fragment.showNetworkError(error, fragment.k().getResources().getString(R.string.address_notdeleted), null);
    }
}
