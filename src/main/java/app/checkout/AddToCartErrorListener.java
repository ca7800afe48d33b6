package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.util.Log;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

/**
 * Error callback for the product page's add-to-cart request. The fragment's host must be a
 * HomeActivity for the cast below.
 */
public class AddToCartErrorListener implements Response.ErrorListener {

    public final ProductDetailFragment fragment;

    public AddToCartErrorListener(ProductDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // When fragment.isAdded() is false, the error is dropped without closing the loading dialog.
        if (!fragment.isAdded())
            return;

        ((HomeActivity) fragment.getActivity()).dismissLoadingDialog();
        Log.d("SHOP_APP", "Exception (PDP)==" + error.toString());
        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500),null);
        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500),null);
    }
}
