/*
 * Handles a failed address request from AddressFormFragment. It closes the loading dialog if it is
 * showing, then shows the generic server-error message together with the Volley error.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

import app.util.LoadingDialog;

public class AddressUpdateErrorListener implements Response.ErrorListener {

        public final AddressFormFragment fragment;

        public final LoadingDialog loadingDialog;

        public AddressUpdateErrorListener(AddressFormFragment fragment, LoadingDialog progressDialog) {
            this.fragment = fragment;
            this.loadingDialog = progressDialog;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A null or already dismissed dialog is skipped, so the listener also works without a
            // dialog.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            fragment.showNetworkError(error,
                    fragment.getResources().getString(R.string.error_server_exception500), null);
        }
    }
