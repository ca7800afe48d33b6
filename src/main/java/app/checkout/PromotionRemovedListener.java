/*
 * Volley success handler for the cart fragment: if still attached it clears the promotion text
 * field, hides the loading dialog and reloads the cart with loadCart(false).
 */
package app.checkout;

import com.android.volley.Response;

import com.ellato.wcsandroid.HomeActivity;

import org.json.JSONObject;


public class PromotionRemovedListener implements Response.Listener<JSONObject> {
    public final CartFragment owner;

    public PromotionRemovedListener(final CartFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(final JSONObject response) {

        if (!owner.isAdded()) {
            return;
        }
        owner.promotionInput.setText("");
        ((HomeActivity) owner.getActivity()).dismissLoadingDialog();
        owner.loadCart(false);
    }
}
