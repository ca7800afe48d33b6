package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

public class CartErrorListener2 implements Response.ErrorListener {
    public final CheckoutFragment2 fragment;

    @Override
    public void onErrorResponse(VolleyError error) {
        // A detached fragment returns early because the message below needs getActivity()
        // resources.
        if (!fragment.isAdded()) return;

        // Closes the fragment's own progress dialog only if one exists and is still showing.
        if (((CheckoutFragment2) fragment).progressDialog != null && ((CheckoutFragment2) fragment).progressDialog.isShowing()) {
            ((CheckoutFragment2) fragment).progressDialog.dismiss();
        }

        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }

    public CartErrorListener2(CheckoutFragment2 fragment) {
        this.fragment = fragment;
    }
}
