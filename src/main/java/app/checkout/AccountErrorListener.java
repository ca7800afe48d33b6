package app.checkout;

import com.ellato.wcsandroid.R;

import app.util.LoadingDialog;

/**
 * Dismisses the loading dialog, shows the generic server-error text, then pops this screen off the
 * back stack.
 */
public class AccountErrorListener implements g1.q_2.a_2 {

        public final WishListFragment fragment;

        public final LoadingDialog loadingDialog;

        public AccountErrorListener(WishListFragment fragment, LoadingDialog progressDialog) {
            this.fragment = fragment;
            this.loadingDialog = progressDialog;
        }

        @Override
        public void f(g1.u error) {

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // getActivity() is called without a null check, so the fragment must still be attached
            // when the error arrives.
            fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);

            fragment.getActivity().getSupportFragmentManager().popBackStack();
        }
    }
