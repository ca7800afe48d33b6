/*
 * Handles a failed wishlist request for WishlistsFragment. It closes the loading dialog if one is
 * showing, reports the error with the generic server-error message, and then pops the fragment
 * back stack.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

import app.util.LoadingDialog;

public class AddToWishlistErrorListener implements Response.ErrorListener {

        public final WishlistsFragment fragment;

        public final LoadingDialog loadingDialog;

        public AddToWishlistErrorListener(WishlistsFragment fragment, LoadingDialog progressDialog) {
            this.fragment = fragment;
            this.loadingDialog = progressDialog;
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            // The dialog may be null or already closed, so it is dismissed only while it is
            // showing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);

            fragment.getActivity().getSupportFragmentManager().popBackStack();
        }
    }
