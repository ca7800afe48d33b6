package app.checkout;

import com.ellato.wcsandroid.R;

public class CartErrorListener2 implements g1.q_2.a_2 {
    public final FinalCheckoutFragment fragment;

    @Override
    public void f(g1.u error) {
        // A detached fragment returns early because the message below needs getActivity()
        // resources.
        if (!fragment.isAdded()) return;

        // Closes the fragment's own progress dialog only if one exists and is still showing.
        if (((FinalCheckoutFragment) fragment).progressDialog != null && ((FinalCheckoutFragment) fragment).progressDialog.isShowing()) {
            ((FinalCheckoutFragment) fragment).progressDialog.dismiss();
        }

        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }

    public CartErrorListener2(FinalCheckoutFragment fragment) {
        this.fragment = fragment;
    }
}
