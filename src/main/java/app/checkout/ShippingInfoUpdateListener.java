package app.checkout;

import com.android.volley.Response;

import org.json.JSONObject;


public class ShippingInfoUpdateListener implements Response.Listener<JSONObject>
{
    public final CheckoutAddressFragment owner;

    @Override
    public void onResponse(JSONObject response)
    {
        // The response body is ignored. Any success recalculates the cart using the owner's order
        // id.
        owner.calculateCart(owner.orderId);
    }

    public ShippingInfoUpdateListener(CheckoutAddressFragment owner)
    {
        this.owner = owner;
    }
}
