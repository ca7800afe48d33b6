/*
 * Drives the shipping-address step of checkout: the view shows an address held by AppController,
 * and the checkout button sends that address for the order items. onCreateView either calls
 * loadPersonData or fills the view at once through onCartUpdated, depending on whether addresses
 * are cached. onCartUpdated stores the shown address id back into selectedAddressId, and the
 * checkout click reads it to build a PUT body. The click also opens progressDialog, which
 * onCalculateSuccess and onCalculateError dismiss. An ADDRESS_CHANGED local broadcast triggers one
 * reload while the view exists.
 */
package app.checkout;

import android.text.Html;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.area.AreaHelper;
import app.model.Address;
import app.util.LoadingDialog;

/**
 * Shows the chosen shipping address for checkout and, on checkout, sends that address for every
 * order item. With the empty constructor, orderId, orderItemIds and creditCardOnly keep their
 * defaults, so checkout then shows the server error instead of sending.
 */
@SuppressLint("ValidFragment")
public class CheckoutAddressFragment extends BaseFragment implements
		DialogInterface.OnCancelListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

	/** The local broadcast that makes the shown screen reload the person's addresses once (AddressChangeReceiver). */
	public static final String ADDRESS_CHANGED = "com.ellato.wcsandroid.ADDRESS_CHANGED";
	
	public String orderId;
	/**
	 * Comma-separated order item ids; checkout splits them and sends one shipping entry for each
	 * id.
	 */
	public String orderItemIds;
	public boolean creditCardOnly;

	/**
	 * Set the first time onCartUpdated finds no addresses. The default screen then opens at most
	 * once; a later empty call pops the back stack instead.
	 */
	public boolean addressRequested = false;

	public LinearLayout mainLayout;

	public LinearLayout selectedAddressLayout;

	public RelativeLayout modifyAddressLayout;

	public RelativeLayout addNewAddressLayout;

	/**
	 * Created only by the checkout click. onCalculateSuccess and onCalculateError dismiss it
	 * without a null check, so they rely on that click having run first.
	 */
	public LoadingDialog progressDialog;

	public Button checkoutButton;

	public TextView fullNameText;
	public TextView mobileText;
	public TextView addressLineText;
	public TextView buildingText;
	public TextView blockText;
	public TextView stateText;
	public TextView countryText;
	public TextView emailText;
	
	/**
	 * Registered in onCreateView, and unregistered in onDestroyView and also by the receiver
	 * itself after its first broadcast.
	 */
	public BroadcastReceiver addressReceiver;
	/**
	 * Kept from onAttach and used as the context for the loading dialog at checkout.
	 */
	public Activity activity;

	public CheckoutAddressFragment() {
	}

	@SuppressLint("ValidFragment")
	public CheckoutAddressFragment(String orderId, String orderItemIds, boolean creditCardOnly) {
		this.orderId = orderId;
		this.orderItemIds = orderItemIds;
		this.creditCardOnly = creditCardOnly;	
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public boolean handleBackPressed() {
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_checkoutaddress, null);

		setHasOptionsMenu(true);

		selectNavigationItem(R.string.title_shipping_address);


		checkoutButton = (Button) view.findViewById(R.id.btn_checkout);

		addressReceiver = new AddressChangeReceiver();
		// Registered anew each time the view is created, paired with the unregister in
		// onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(addressReceiver, new IntentFilter(ADDRESS_CHANGED));
		
		this.mainLayout = (LinearLayout) view.findViewById(R.id.linearMain);
		// The main, selected-address and modify layouts start hidden, and onCartUpdated makes them
		// visible once it has handled the address list.
		this.mainLayout.setVisibility(View.GONE);

		selectedAddressLayout = (LinearLayout) view
				.findViewById(R.id.layout_selectedaddress);
		selectedAddressLayout.setVisibility(View.GONE);

		modifyAddressLayout = (RelativeLayout) view
				.findViewById(R.id.layout_modifyaddress);
		modifyAddressLayout.setVisibility(View.GONE);

		addNewAddressLayout = (RelativeLayout) view
				.findViewById(R.id.layout_addnewaddress);
		fullNameText = (TextView) view.findViewById(R.id.txtFullnameShipping);
		mobileText = (TextView) view.findViewById(R.id.txtMobileShipping);
		
		addressLineText = (TextView) view.findViewById(R.id.txtAddressLineShipping);
		buildingText = (TextView) view.findViewById(R.id.txtAddressLineBuilding);
		blockText = (TextView) view.findViewById(R.id.txtBlockShipping);

		stateText = (TextView) view.findViewById(R.id.txtStateShipping);
		countryText = (TextView) view.findViewById(R.id.txtCountryShipping);
		
		emailText = (TextView) view.findViewById(R.id.txtEmailShipping);
		
		// With no cached addresses, the data is loaded first; otherwise the view is filled
		// straight away from the cached list.
		if (getAppController().getShippingAndBillingAddresses().size() <= 0) {
			loadPersonData();
		} else {
			onCartUpdated();
		}

		modifyAddressLayout.setOnClickListener(this);
		addNewAddressLayout.setOnClickListener(this);

		checkoutButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(addressReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		RequestQueue requestQueue = AppController.getInstance()
				.getRequestQueue();
		if (requestQueue != null) {
			// Volley's cancelAll(tag) cancels pending requests whose tag equals this fragment, so
			// their listeners are not called after the stop.
			requestQueue.cancelAll(this);
		}
	}

	/**
	 * Three cases: no addresses on the first call, no addresses after that, or a list to show. For
	 * a list, the address matching selectedAddressId wins, then getSelectedAddress(). If neither exists, the
	 * default screen opens.
	 */
	@Override
	public void onCartUpdated() {
		// The empty check uses getShippingAndBillingAddresses(), while the id lookup below walks
		// appController.addresses.
		int size = getAppController().getShippingAndBillingAddresses().size();
		if (size == 0 && !addressRequested) {
			addressRequested = true;
			openAddressForm();
			return;
		} else if (addressRequested && size == 0) {
			getActivity().getSupportFragmentManager().popBackStackImmediate();
			return;
		} else if (size != 0) {
			Address selectedAddress = null;
			if (getAppController().selectedAddressId != null) {
				AppController appController = getAppController();
				for (Address address : appController.addresses) {
					if (appController.selectedAddressId.equals(address.id)) {
						selectedAddress = address;
						break;
					}
				}
			}
			// Fall back to the default address when the stored id is not found
			if (selectedAddress == null) {
				selectedAddress = getAppController().getSelectedAddress();
			}
			
			if (selectedAddress == null) {
				openAddressForm();
			} else {
				// Storing the shown id makes checkout send exactly the address on screen, even
				// when it came from the fallback.
				getAppController().selectedAddressId = selectedAddress.id;
				fullNameText.setText(selectedAddress.firstName + " " + selectedAddress.lastName);
				
				// Each address part is taken from the same addressLines array by a separate
				// AreaHelper extractor.
				String flat = AreaHelper.extractCity(selectedAddress.addressLines);
				String floor = AreaHelper.extractLine2(selectedAddress.addressLines);
				String building = AreaHelper.extractLine1(selectedAddress.addressLines);
				String street = AreaHelper.extractFirstValue(selectedAddress.addressLines);
				
				// The street is kept as a tag, so the checkout click can tell whether the address
				// is complete.
				addressLineText.setTag(street);
				
				// Flat and floor both present gives "Flat: a , Floor: b". Without flat, the
				// first %s gets "". Without floor, the second %s gets "".
				String format = "<b>Flat</b>: %s , <b>Floor</b>: %s";
				
				// Example: flat "3" with an empty floor gives "Flat: 3 ", and an empty flat with
				// floor "2" gives "Floor: 2". The floor check runs second, so its format wins when
				// both are empty.
				if (flat == null || flat.isEmpty()) {
					flat = "";
					format = "%s<b>Floor</b>: %s";
				}
				
				if (floor == null || floor.isEmpty()) {
					floor = "";
					format = "<b>Flat</b>: %s %s";
				}
				
				// With both parts empty, the line is hidden, but it is still formatted below with
				// the floor-missing format.
				if (flat.isEmpty() && floor.isEmpty()) {
					addressLineText.setVisibility(View.GONE);
					flat = "";
					floor = "";
				}
				
				addressLineText.setText(Html.fromHtml(String.format(format, flat, floor)));
				buildingText.setText(Html.fromHtml(String.format("<b>Building</b>: %s , <b>Street</b>: %s", building, street)));
				// With no code, the Avenue label is dropped: prefix "5" gives "Block: 5 ".
				String code = AreaHelper.extractCode(selectedAddress.addressLines);
				
				String blockFormat = "<b>Block</b>: %s , <b>Avenue</b>: %s";
				if (code == null || code.isEmpty()) {
					code = "";
					blockFormat = "<b>Block</b>: %s %s";
				}
				
				blockText.setText(Html.fromHtml(String.format(blockFormat, AreaHelper.extractPrefix(selectedAddress.addressLines), code)));
				String avenueTag = "";
				JSONArray addressLines = selectedAddress.addressLines;
				// The avenue tag is read from index 1. With exactly one line, getString(1) throws
				// JSONException, which is caught, so the tag stays "" and checkout reports an
				// incomplete address.
				if (addressLines != null && addressLines.length() >= 1) {
					try {
						avenueTag = addressLines.getString(1).toString().replace("\"", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				blockText.setTag(avenueTag);
				mobileText.setText(getString(R.string.mobile_number) + " " + selectedAddress.mobile);

				stateText.setText(Html.fromHtml(String.format("<b>Area</b>: %s", selectedAddress.area)));
				countryText.setText(selectedAddress.country);
				emailText.setText(getString(R.string.your_email) + " " + selectedAddress.email);
			}
			// Also reached after openAddressForm when no address could be selected, so the layouts
			// show with whatever text they held.
			selectedAddressLayout.setVisibility(View.VISIBLE);
			modifyAddressLayout.setVisibility(View.VISIBLE);
		}
		// Skipped only by the two empty-list branches, which return early.
		mainLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_addnewaddress:
			openAddressForm();

			break;
		case R.id.btn_checkout:
			// A null or empty id sends nothing and shows an address message instead.
			if (getAppController().selectedAddressId != null
					&& !getAppController().selectedAddressId.isEmpty()) {
				
				if (orderItemIds == null) {
					showNetworkError(null,
							getString(R.string.error_server_exception500), null);
				} else {
					// Example: "11,12" gives two orderItem entries, each paired with the same
					// selectedAddressId.
					String[] split = orderItemIds.split(",");
					JSONObject params = new JSONObject();

					try {
						// Any JSON failure is only printed, so a partly filled body is still sent.
						params.put("x_calculationUsage", "-1,-2,-3,-4,-5,-6,-7");
						params.put("shipAsComplete", "true");

						JSONArray  orderItemArray = new JSONArray();
						for (int i=0; i<split.length; i++) {
							JSONObject orderItem = new JSONObject();
							orderItem.put("orderItemId", split[i]);
							orderItem.put("addressId", getAppController().selectedAddressId);
							orderItemArray.put(orderItem);
						}
						
						params.put("orderItem", orderItemArray);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					params.toString();

					// Send the shipping address of the order items
					String url = "https://shop.example/wcs/resources/store/10001/cart"
							+ "/@self" + "/shipping_info";
					String whichRequest = "SHOP_APP";
					// The dialog opens before the request is queued, so either callback has a
					// dialog to dismiss.
					progressDialog = LoadingDialog.show(activity, getResources().getString(R.string.pleasewait), true, false);

					Response.Listener<JSONObject> responseListener = new ShippingInfoUpdateListener(this);
					Response.ErrorListener errorResponseListener = new ShippingInfoUpdateErrorListener(this);
					Request<JSONObject> jsonObjRequest = new ShippingInfoUpdateRequest(
							this,
							Request.Method.PUT, url, params,
							responseListener, errorResponseListener);
					// Volley DefaultRetryPolicy: 50000 ms initial timeout, one retry, backoff
					// multiplier 1.0.
					jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
							1, 1.0f));
					// Adding JsonObject request to request queue
					AppController.getInstance().addToRequestQueue(
							jsonObjRequest, whichRequest);
				}
				
			} else {
					// Both tags are set only by onCartUpdated, so they are null when it never
					// filled the view.
					String strAddressLine = (String) addressLineText.getTag();
					String strAvenue = (String) blockText.getTag();
					if (strAddressLine == null || strAddressLine.isEmpty() || strAvenue == null || strAvenue.isEmpty()) {
						showMessage(
								getString(R.string.address),
								getString(R.string.incomplete_address));
					} else
						showMessage(
								getString(R.string.address),
								getString(R.string.enter_address));
			}
			break;
		case R.id.layout_modifyaddress:
			openAddressList(getString(R.string.title_shipping_address), true);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCalculateSuccess(JSONObject response) {
		// On success, moves to the final checkout screen and passes creditCardOnly on.
		progressDialog.dismiss();
		((HomeActivity) getActivity()).showFragment(new FinalCheckoutFragment(this.creditCardOnly), true);
	}

	@Override
	public void onCalculateError(VolleyError error) {
		progressDialog.dismiss();
		// The dialog is closed before the isAdded check, so it also closes when the fragment is
		// detached.
		if (!isAdded()) return;
		showNetworkError(error,
				getActivity().getResources().getString(R.string.error_server_exception500),
				null);
	}
	
	/**
	 * On any broadcast, unregisters this fragment's receiver from the LocalBroadcastManager. It
	 * then reloads person data, but only while isAdded() is true.
	 */
	public class AddressChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getStringExtra("message");
			
			// Unregister this receiver from the local broadcasts
			BroadcastReceiver receiver = CheckoutAddressFragment.this.addressReceiver;
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
			if (CheckoutAddressFragment.this.isAdded()) {
				CheckoutAddressFragment.this.loadPersonData();
			}
		}
		
	};
}
