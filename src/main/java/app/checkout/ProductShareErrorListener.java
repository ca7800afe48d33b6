/*
 * Volley error callback for a ProductDetailFragment's share request: while the fragment is added,
 * it closes the activity's loading dialog, logs the error and shows it with the server-error
 * message.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.util.Log;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

public class ProductShareErrorListener implements Response.ErrorListener {
    public final ProductDetailFragment fragment;

    public ProductShareErrorListener(ProductDetailFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // fragment.getActivity() is cast to HomeActivity below, so nothing runs unless fragment.isAdded() holds.
        if( ! fragment.isAdded())
            return;

        ((HomeActivity)fragment.getActivity()).dismissLoadingDialog();

        // The full VolleyError text goes only to the debug log; the user sees the generic
        // server-error message.
        Log.d("STORE_APP", "Exception getShareString(PDP)==" + error.toString());
        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
