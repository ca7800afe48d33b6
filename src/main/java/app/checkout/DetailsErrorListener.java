/*
 * Reacts to a failed order-details request by closing the owner's loading dialog, if it is shown,
 * and then showing the server-error message.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

public class DetailsErrorListener implements Response.ErrorListener {
    public final OrderDetailFragment owner;

    public DetailsErrorListener(OrderDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A detached fragment has no activity to read the message from, so the method returns
        // first.
        if (!owner.isAdded()) {
            return;
        }
        if (owner.loadingDialog != null && owner.loadingDialog.isShowing()) {
            owner.loadingDialog.dismiss();
        }
        owner.showNetworkError(error, owner.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
