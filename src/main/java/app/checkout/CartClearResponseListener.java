package app.checkout;

import com.ellato.wcsandroid.HomeActivity;

import org.json.JSONObject;

import c6.OrderStatusHelper;

public class CartClearResponseListener implements g1.q_2.b_2 {
    public final CartFragment owner;

    public CartClearResponseListener(final CartFragment owner) {
        this.owner = owner;
    }

    @Override
    public void c(final Object o) {
        final JSONObject jsonObject = (JSONObject) o;

        // Return when detached, before the field and host activity are touched.
        if (!owner.isAttached()) {
            return;
        }
        final String tempTokenIN = OrderStatusHelper.orderId;
        // The promotion field is emptied before the cart reloads.
        owner.promotionInput.setText("");
        ((HomeActivity) owner.getHostActivity()).dismissLoadingDialog();
        owner.loadCart(false);
    }
}
