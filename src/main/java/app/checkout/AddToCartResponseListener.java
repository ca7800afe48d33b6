package app.checkout;

import com.android.volley.Response;

import com.ellato.wcsandroid.HomeActivity;

import org.json.JSONObject;

import app.util.OrderStatusHelper;

public class AddToCartResponseListener implements Response.Listener<JSONObject> {
    public final ProductDetailFragment owner;

    public AddToCartResponseListener(final ProductDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(final JSONObject o) {
        final JSONObject jsonObject = (JSONObject) o;

        // Return when detached, before both HomeActivity casts below.
        if (!owner.isAdded()) {
            return;
        }
        final String tempTokenIN = OrderStatusHelper.orderId;
        ((HomeActivity) owner.getActivity()).dismissLoadingDialog();
        ((HomeActivity) owner.getActivity()).replaceFragment(new CartFragment(), true);
    }
}
