/*
 * Order-row click listener for OrderHistoryAdapter that keeps a reference to the
 * OrdersResponseListener which installed it.
 */
package app.checkout;

import app.adapter.OrderHistoryAdapter;

public class OrdersAdapterListener implements OrderHistoryAdapter.OnOrderClickListener {

    public final OrdersResponseListener responseListener;

    public OrdersAdapterListener(OrdersResponseListener responseListener) {
        this.responseListener = responseListener;
    }

}
