package app.checkout;

import org.json.JSONObject;

import c6.OrderStatusHelper;

public class CheckoutResponseListener implements g1.q_2.b_2 {
    public final AddressListFragment owner;

    public CheckoutResponseListener(final AddressListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void c(final Object o) {
        final JSONObject jsonObject = (JSONObject) o;

        final String tempTokenIN = OrderStatusHelper.orderId;

        if (!owner.isAttached()) {
            return;
        }

        owner.loadPersonData();

    }
}
