/*
 * Shows the user's order history in a vertical RecyclerView. onCreateView inflates the list and
 * calls selectNavigationItem with the orders title. It then shows a loading message and queues a
 * GET for the history, whose result goes to OrdersResponseListener or OrderHistoryErrorListener.
 * The DisplayHelper checks on attach and detach throw if no instance is returned.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OrderHistoryAdapter;
import app.model.OrderItem;
import app.ui.DisplayHelper;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Order history screen. The history request is sent while the view is built, and onStop cancels the
 * requests tagged with this fragment.
 */
public class OrderHistoryFragment extends BaseFragment implements
		DialogInterface.OnCancelListener {

	public RecyclerView recyclerView;
	public OrderHistoryAdapter adapter;
	/**
	 * Replaced by a new empty list each time the view is built and the request is sent.
	 */
	public List<OrderItem> orders;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws a NullPointerException when DisplayHelper.getInstance returns null.
		Objects.requireNonNull(DisplayHelper.getInstance(getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_order_history, null);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_fragment_order_history);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		selectNavigationItem(R.string.title_orders);

		// getActivity() is cast to HomeActivity just below, so the request is only sent when getActivity() is non-null
		// and isAdded() holds.
		if(isAdded() && getActivity() != null) {

			((HomeActivity)getActivity()).showLoading(getResources().getString(R.string.pleasewait));
			orders = new ArrayList<OrderItem>();
			String orderUrl = "https://store.example/wcs/resources/store/10001/order/@history";

			Request<JSONObject> jsObjRequest = new AuthHeaderRequest(
					this, Request.Method.GET,
					orderUrl, null, new OrdersResponseListener(this),
					new OrderHistoryErrorListener(this));
			// Volley's DefaultRetryPolicy: a first timeout of 50000 ms, one retry and a multiplier
			// of 1.0, so the retry waits up to 50000 + 50000 × 1.0 = 100000 ms.
			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
			AppController.getInstance().addToRequestQueue(jsObjRequest,
					"STORE_APP");
		}

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Same check as in onAttach: throws when no DisplayHelper instance is returned.
		Objects.requireNonNull(DisplayHelper.getInstance(getActivity()));
	}

	@Override
	public boolean handleBackPressed() {
		return false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onStop() {
		super.onStop();
		// cancel the requests tagged with this fragment
		RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
		// Nothing is cancelled when no queue is returned.
		if (requestQueue != null) {
			requestQueue.cancelAll(this);
		}
	}
}
