/*
 * Success callback for the product page's add-to-cart request: it closes the host HomeActivity's
 * loading dialog, then replaces the shown fragment with a new CartFragment.
 */
package app.checkout;

import com.android.volley.Response;

import com.ellato.wcsandroid.HomeActivity;

import org.json.JSONObject;

public class AddToCartResponseListener implements Response.Listener<JSONObject> {
    /**
     * Its host activity must be a HomeActivity, as both casts in onResponse require.
     */
    public final ProductDetailFragment owner;

    public AddToCartResponseListener(final ProductDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(final JSONObject response) {

        // Return when detached, before both HomeActivity casts below.
        if (!owner.isAdded()) {
            return;
        }
        ((HomeActivity) owner.getActivity()).dismissLoadingDialog();
        ((HomeActivity) owner.getActivity()).replaceFragment(new CartFragment(), true);
    }
}
