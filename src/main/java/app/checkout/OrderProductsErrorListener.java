/*
 * Handles a failed order products request. notAvailableLayout is shown only when no adapter was
 * set earlier, so an already loaded list stays visible. The dialog is left open when the fragment
 * is detached.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.view.View;

public class OrderProductsErrorListener implements Response.ErrorListener {

	public final OrderDetailFragment fragment;

	public OrderProductsErrorListener(OrderDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (!fragment.isAdded()) {
			return;
		}
		
		if (fragment.productAdapter == null) {
			fragment.notAvailableLayout.setVisibility(View.VISIBLE);
			fragment.itemsList.setAdapter(null);
		}
		
		error.printStackTrace();
		fragment.loadingDialog.dismiss();
	}
}
