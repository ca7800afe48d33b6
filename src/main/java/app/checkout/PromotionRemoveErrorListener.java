/*
 * When the request it listens to fails, closes the HomeActivity's loading dialog and shows the
 * generic server-error text together with the error object.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

public class PromotionRemoveErrorListener implements Response.ErrorListener {
    public final CartFragment owner;

    public PromotionRemoveErrorListener(CartFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Returns before any cast or UI work when owner.isAdded() is false.
        if (!owner.isAdded()) {
            return;
        }
        ((HomeActivity) owner.getActivity()).dismissLoadingDialog();
        owner.showNetworkError(volleyError, owner.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
