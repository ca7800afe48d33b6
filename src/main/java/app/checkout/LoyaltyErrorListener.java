/*
 * Handles a failed loyalty points request from the product detail screen. While the fragment is
 * attached, it hides the activity's loading dialog, logs the error and shows the server-error
 * message.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.util.Log;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

public class LoyaltyErrorListener implements Response.ErrorListener {
    public final ProductDetailFragment owner;

    public LoyaltyErrorListener(ProductDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Returns before hiding the loading indicator or showing anything when owner.isAdded() is false.
        if (!owner.isAdded()) {
            return;
        }
        ((HomeActivity) owner.getActivity()).dismissLoadingDialog();
        Log.d("STORE_APP", "Exception getLoyaltyPoints(PDP)==" + volleyError.toString());
        owner.showNetworkError(volleyError, owner.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
