/*
 * Handles an order JSON response for the checkout fragment. It stores the order id and grand total
 * on the fragment, shows that total, loads a catalog entry for each order item and then updates
 * the order totals. Responses that arrive after the fragment is detached are dropped.
 */
package app.checkout;

import com.android.volley.Response;
import com.ellato.wcsandroid.R;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.OrderStatusHelper;

public class OrderResponseHandler implements Response.Listener<JSONObject> {
	public final FinalCheckoutFragment host;
	
	public OrderResponseHandler(FinalCheckoutFragment host) {
		this.host=host;
	}
	
	@Override
	public void onResponse(JSONObject response) {
		// Nothing is updated when host.isAdded() is false.
		if (!host.isAdded()) return;
		
		final String ORDER_ITEM = "orderItem";
		final String ORDER_ID = "orderId";
		final String GRAND_TOTAL = "grandTotal";
		
				try{
					 JSONArray orderItem = response.getJSONArray(ORDER_ITEM);
					 host.orderId = response.getString(ORDER_ID);
					 host.piAmount = response.getString(GRAND_TOTAL);
					 
					 if(host.piAmount != null) {
					    // The total is parsed as a double and formatted with an English locale, so
					    // a grand total of "12.5" shows as 12.500.
					    String total = String.format(Locale.ENGLISH, "%.3f", new BigDecimal(Double.parseDouble(host.piAmount)));
					    host.priceText.setText(host.getString(R.string.Rs) + " " + total);
					    host.payNowButton.setText(host.getString(R.string.pay_now) + " " + host.getString(R.string.Rs) + " " + total);
					 }
					 
					 for (int k=0;k<orderItem.length();k++){
						JSONObject orderItemJson = orderItem.getJSONObject(k);
						// Each call also receives the item count, so every entry knows how many
						// items the order holds.
						host.loadCatalogEntry(orderItem.length(), orderItemJson.getString("orderItemId"), response.getString(ORDER_ID), 
								  orderItemJson.getString("productId"), OrderStatusHelper.getProductUrl(orderItemJson.optString("productId")), 
								  orderItemJson.getString("quantity"), orderItemJson.getString("orderItemPrice"), orderItemJson.getString("unitPrice"));
					 }
					 
					 FinalCheckoutFragment.updateOrderTotals(host, response);
					 
				} catch (JSONException e) {
					// A missing or mistyped field skips the remaining steps, including the totals
					// update, and the exception is only logged.
					e.printStackTrace();
				}
		
		
	};
};
