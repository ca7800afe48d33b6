/*
 * After the request succeeds, reloads the owner's person data if the owner is still attached; the
 * response body is never read.
 */
package app.checkout;

import com.android.volley.Response;

import org.json.JSONObject;


public class PrimaryAddressListener implements Response.Listener<JSONObject> {
    public final AddressListFragment owner;

    public PrimaryAddressListener(final AddressListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(final JSONObject response) {


        if (!owner.isAdded()) {
            return;
        }

        owner.loadPersonData();

    }
}
