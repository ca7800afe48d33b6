/*
 * Handles a tap on a quantity choice dialog: it closes the dialog and asks the owning cart
 * fragment to set the chosen quantity on the stored order item.
 */
package app.checkout;

import android.content.DialogInterface;

public class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final CartFragment owner;
    public final String orderItemId;

    public ChoiceClickListener(CartFragment owner, String orderItemId) {
        this.owner = owner;
        this.orderItemId = orderItemId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Choice positions start at 0, quantities at 1
        owner.updateOrderItemQuantity(orderItemId, String.valueOf(i + 1));
    }
}
