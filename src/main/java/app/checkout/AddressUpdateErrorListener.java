package app.checkout;

import com.ellato.wcsandroid.R;

import app.util.LoadingDialog;

public class AddressUpdateErrorListener implements g1.q_2.a_2 {

        public final AddressFormFragment fragment;

        public final LoadingDialog loadingDialog;

        public AddressUpdateErrorListener(AddressFormFragment fragment, LoadingDialog progressDialog) {
            this.fragment = fragment;
            this.loadingDialog = progressDialog;
        }

        @Override
        public void f(g1.u error) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Unlike the wish list error path, this one leaves the form open after the message so
            // the user can try again.
            fragment.showNetworkError(error,
                    fragment.getResources().getString(R.string.error_server_exception500), null);
        }
    }
