/*
 * Reports a failed request on the owning AddressListFragment with the generic server-error text
 * and the error object. The owner must be attached, because its context is used without a null
 * check.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

public class PrimaryAddressErrorListener implements Response.ErrorListener {
    public final AddressListFragment owner;

    public PrimaryAddressErrorListener(final AddressListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // No attachment check here; the message comes from the host context.
        owner.showNetworkError(error, owner.getContext().getString(R.string.error_server_exception500), null);
    }
}
