/*
 * Parses a JSON order-history response into OrderItem objects, adds them to the fragment's order
 * list and binds a new adapter to its RecyclerView. Orders whose status starts with J or X are
 * left out. After parsing, whether or not it succeeded, it dismisses the host activity's loading
 * dialog.
 */
package app.checkout;

import com.android.volley.Response;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.OrderHistoryAdapter;
import app.model.OrderItem;

public class OrdersResponseListener implements Response.Listener<JSONObject> {

        public final OrderHistoryFragment fragment;

        public OrdersResponseListener(OrderHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(JSONObject json) {
            JSONArray orderArray = null;
            try{

                // A response without an Order key shows the no_order toast instead of an empty
                // list.
                if (json != null && json.has("Order")) {
                    orderArray = json.getJSONArray("Order");

                    for (int i = 0; i < orderArray.length(); i++) {

                        OrderItem orderItem = new OrderItem();

                        JSONObject order = orderArray.getJSONObject(i);
                        // orderId, orderStatus, grandTotal and each key fetched by the getString
                        // calls below must be present. A missing one throws JSONException, which
                        // ends the loop and skips the adapter setup, while earlier orders stay in
                        // fragment.orders.
                        orderItem.orderNumber = order.getString("orderId");
                        if (order.has("placedDate")) {
                            orderItem.placedDate = order.getString("placedDate");
                        }
                        orderItem.orderStatus = order.getString("orderStatus");
                        order.getString("totalAdjustment");
                        order.getString("totalAdjustmentCurrency");
                        order.getString("totalProductPrice");
                        order.getString("lastUpdateDate");
                        order.getString("totalSalesTax");
                        order.getString("totalShippingCharge");
                        order.getString("totalShippingTax");
                        orderItem.grandTotal = order.getString("grandTotal");

                        if (orderItem.orderStatus != null){
                            // Only the first character of the status decides: J or X drops the
                            // order.
                            if (orderItem.orderStatus.charAt(0) == 'J' || orderItem.orderStatus.charAt(0) == 'X') {
                             /*Dont consider such orders*/
                            } else {
                                // Appends to fragment.orders, which is not cleared here, so new
                                // orders join whatever the list already holds.
                                fragment.orders.add(orderItem);
                            }
                        }

                    }

                    fragment.adapter = new OrderHistoryAdapter(fragment.getActivity(), fragment.orders);
                    fragment.recyclerView.setAdapter(fragment.adapter);
                    // Installs a static click listener shared by every OrderHistoryAdapter,
                    // wrapping this listener.
                    OrderHistoryAdapter.clickListener = new OrdersAdapterListener(this);
                } else {
                    fragment.showToast(R.string.no_order);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The activity is checked because the fragment may be detached by the time the
            // response arrives. This step still runs after a JSONException.
            if (fragment.getActivity() != null) {
                ((HomeActivity) fragment.getActivity()).dismissLoadingDialog();
            }
        }
    }
