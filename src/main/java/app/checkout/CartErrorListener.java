/*
 * Volley error handler for cart requests that hides the activity's loading dialog and passes the
 * error, with the server-error string, to the cart fragment's network error display.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

public class CartErrorListener implements Response.ErrorListener {
    public final CartFragment owner;

    public CartErrorListener(final CartFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // Once detached, getActivity() is null, so the error is dropped.
        if (!owner.isAdded()) {
            return;
        }

        ((HomeActivity) owner.getActivity()).dismissLoadingDialog();
        owner.showNetworkError(error, owner.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
