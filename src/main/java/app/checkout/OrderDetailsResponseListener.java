/*
 * Fills OrderDetailFragment's list from a catalog response. Each CatalogEntryView item is paired
 * by index with the names list, whose entries are cast to String and used as quantities, so both
 * must be in the same order. Any parse or index failure is caught: it shows notAvailableLayout and
 * clears the list. Every path that runs while the fragment is added dismisses loadingDialog.
 */
package app.checkout;

import com.android.volley.Response;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.OrderDetailAdapter;
import app.model.OrderProduct;

public class OrderDetailsResponseListener implements Response.Listener<JSONObject> {

	public final OrderDetailFragment fragment;
	public final List names;

	public OrderDetailsResponseListener(OrderDetailFragment fragment, List names) {
		this.fragment = fragment;
		this.names = names;
	}

	@Override
	public void onResponse(JSONObject responseResults) {

		// Parse order history product items
		// on response
		if (fragment.isAdded()) {
			try {
				Log.v("Response", "orderHistoryDetailUrl_BY_IDS=== "
						+ responseResults);

				// Retrieve results
				JSONArray itemArray = responseResults
						.getJSONArray("CatalogEntryView");
				final ArrayList<OrderProduct> oProducts = new ArrayList<OrderProduct>();

				for (int i = 0; i < itemArray.length(); i++) {
					JSONObject curOrderItem = itemArray.getJSONObject(i);
					final OrderProduct orderProduct = new OrderProduct();
					// names must hold at least as many entries as the array; a shorter list throws
					// IndexOutOfBoundsException, which goes to the catch below.
					orderProduct.quantity = (String) names.get(i);
					orderProduct.name = curOrderItem.optString("name");
					orderProduct.shortDescription = curOrderItem.optString("shortDescription");
					orderProduct.thumbnail = curOrderItem.optString("thumbnail");
					oProducts.add(orderProduct);
				}

				fragment.loadingDialog.dismiss();
				if (oProducts.size() > 0) {
					fragment.productAdapter = new OrderDetailAdapter(oProducts,
							fragment.getActivity());
					fragment.itemsList.setAdapter(fragment.productAdapter);
				} else {
					// An empty array clears the list but does not show notAvailableLayout, unlike
					// the failure path.
					fragment.itemsList.setAdapter(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				fragment.notAvailableLayout.setVisibility(View.VISIBLE);
				fragment.itemsList.setAdapter(null);
				fragment.loadingDialog.dismiss();
			}
		}
	}
}
