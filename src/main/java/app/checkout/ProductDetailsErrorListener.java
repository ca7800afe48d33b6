/*
 * Volley error handler for the product detail fragment: when attached it hides the loading dialog,
 * logs the error under the STORE_APP tag and shows it with the server-error string.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.util.Log;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

public class ProductDetailsErrorListener implements Response.ErrorListener {
    public final ProductDetailFragment fragment;

    public ProductDetailsErrorListener(final ProductDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // A detached fragment has no activity to cast or read resources from.
        if (!fragment.isAdded()) {
            return;
        }

        ((HomeActivity) fragment.getActivity()).dismissLoadingDialog();
        Log.d("STORE_APP", "Exception getSKUDetails(PDP)==" + error.toString());
        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
