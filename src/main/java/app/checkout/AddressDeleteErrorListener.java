/*
 * Handles a failed address-delete request by closing the progress dialog if it is still showing.
 * It then passes the error to the fragment's network-error handling.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

import app.util.LoadingDialog;

public class AddressDeleteErrorListener implements Response.ErrorListener {

    public final AddressListFragment fragment;
    public final LoadingDialog progressDialog;

    public AddressDeleteErrorListener(AddressListFragment fragment, LoadingDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The address_notdeleted text is only a fallback, because showNetworkError shows a message
        // parsed from the error response in its place.
        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.address_notdeleted), null);
    }
}
