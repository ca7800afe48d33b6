/*
 * Handles the payment step of FinalCheckoutFragment. On the cash path, the dialog text changes and
 * the order is submitted by POST, with OrderPlacedListener and OrderSubmitErrorListener taking the
 * result. On the other path, a usable url is stored in DisplayHelper.pageUrl before
 * PaymentWebFragment opens. Nothing happens when the fragment is detached.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import org.json.JSONObject;

import app.login.AccountActivity;
import app.ui.DisplayHelper;

/**
 * Handles the response to the earlier checkout step. For cash on delivery, it keeps
 * paymentInstructionProgressDialog open and sends the checkout request with the order id. Otherwise it closes the
 * dialog and hands the returned url to PaymentWebFragment.
 */
public class PaymentUrlResponseListener implements Response.Listener<JSONObject> {

	public final FinalCheckoutFragment fragment;
	public final String orderId;

	public PaymentUrlResponseListener(FinalCheckoutFragment fragment,
			String orderId) {
		this.fragment = fragment;
		this.orderId = orderId;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (fragment.isAdded()) {
			if (fragment.isCashOnDelivery()) {
				final String orderIdFinal = orderId;

				String url;
				String whichRequest;
				fragment.paymentInstructionProgressDialog.setMessage(fragment.getString(R.string.pleasewait_finalizingorder));
				JSONObject params = new JSONObject();
				
				try {
					// A failed put is only printed, so the POST can go out with an empty body.
					params.put("orderId", orderIdFinal);
				} catch (Exception e) {
					e.printStackTrace();
				}


				url = "https://shop.example/wcs/resources/store/10001/cart/@self/checkout";
				whichRequest = "SHOP_APP";

				Response.Listener<JSONObject> responseListener = new OrderPlacedListener(fragment);
				Response.ErrorListener errorResponseListener = new OrderSubmitErrorListener(fragment);
				
				Request<JSONObject> jsonObjRequest = new OrderSubmitRequest(fragment,
						Request.Method.POST, url, params,
						responseListener, errorResponseListener);
				// Caching is off and the Volley retry policy allows one retry after a 50000 ms
				// initial timeout.
				jsonObjRequest.setShouldCache(false);
				jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1,
						1.0f));
				// Adding JsonObject request to request queue
				AppController.getInstance().addToRequestQueue(jsonObjRequest,
						whichRequest);
			} else {
				// The dialog is closed only on this path; on the cash path it stays open for the
				// submit request's listeners.
				if (fragment.paymentInstructionProgressDialog != null && fragment.paymentInstructionProgressDialog.isShowing()) {
					fragment.paymentInstructionProgressDialog.dismiss();
				}
				
				// A url that contains "paymentid=null", or no url at all, shows the unavailable
				// toast instead.
				if (response.has("url") && !response.optString("url").contains("paymentid=null")) {
					DisplayHelper.getInstance(fragment.getActivity()).pageUrl = response.optString("url");
					
					String paymentId = fragment.paymentId;
					if (fragment.isAdded()) {
						Fragment paymentFragment = new PaymentWebFragment();
						Bundle bundle = new Bundle();
						// fragment.paymentId is passed as the "paymentId" argument, and the url
						// reaches PaymentWebFragment only through DisplayHelper.
						bundle.putString("paymentId", paymentId);
						paymentFragment.setArguments(bundle);
						((AccountActivity) fragment.getActivity()).showFragment(paymentFragment, true);
					}
					
					// This pops the platform fragment manager from getFragmentManager, not the one
					// that showFragment used above.
					fragment.getActivity().getFragmentManager().popBackStack();
				} else {
					fragment.showToast(R.string.error_knetunavailable);
				}
			}
		}
	}
}
