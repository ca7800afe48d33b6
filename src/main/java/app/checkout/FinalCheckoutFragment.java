/*
 * Shows the order summary before payment: shipping address, cart items, order totals and a list of
 * payment methods, and starts payment when the pay button is pressed. onCreateView binds the views
 * and queues three GET requests whose handlers fill the screen. Catalog data for each cart item
 * goes through loadCatalogEntry into renderCartItems, which builds the item rows once the expected
 * number of items is in cartItems. The fields are public so the separate listener classes can read
 * and write them, such as usablePayments, paymentRadioGroup and progressDialog. Pressing pay
 * deletes the cart's payment instruction and then, in PaymentInstructionResponseListener, posts a
 * new one for the chosen method.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.LoadingDialog;
import app.model.CartItem;
import app.model.PaymentMethod;
import app.ui.DisplayHelper;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinalCheckoutFragment extends BaseFragment implements View.OnClickListener {

	public LinearLayout addressContainer,itemsContainer;
	public RelativeLayout addressLayout;
	public TextView viewMoreText,fullNameText,mobileText,addressLineText,
	cityText,stateText,countryText,blockText,buildingText,zipcodeText,emailText,
	subtotalText,discountText,shippingText,
	orderTotalText,priceText;
	public Button payNowButton;
	public Point screenSize;
	/**
	 * Tracks whether addressContainer is shown; onClick flips it together with the container's
	 * visibility, and onCreateView starts both hidden.
	 */
	public boolean addressExpanded = false;
	public  RadioGroup paymentRadioGroup;
	/**
	 * Filled by PaymentMethodsResponseListener in response order; onClick finds the chosen method
	 * by matching a description to the checked button's text.
	 */
	public ArrayList<PaymentMethod> usablePayments = new ArrayList<PaymentMethod>();
	public String payMethodId,billingAddressId = "";
	public LoadingDialog progressDialog;
	public LoadingDialog paymentInstructionProgressDialog;
	public String piAmount = "", orderId = "";
	public String paymentInstructionId, paymentId;
	public ArrayList<CartItem> cartItems;
	public LinearLayout cityContainer;

	/**
	 * Set from the checked button's text when pay is pressed; it stays null, or keeps its last
	 * value, when the text matches none of the three known cases. Read by isCashOnDelivery.
	 */
	public String selectedPaymentType = null;
	/**
	 * When true, PaymentMethodsResponseListener hides every payment button whose description lacks
	 * "Credit Card".
	 */
	public boolean creditCardOnly;


	/**
	 * This constructor sets creditCardOnly and keeps it in the arguments, from which onCreateView
	 * reads it back when the system re-creates the fragment with the no-argument constructor.
	 */
	@SuppressLint("ValidFragment")
	public FinalCheckoutFragment(boolean creditCardOnly) {
		this.creditCardOnly = creditCardOnly;
		Bundle arguments = new Bundle();
		arguments.putBoolean("creditCardOnly", creditCardOnly);
		setArguments(arguments);
	}

	public FinalCheckoutFragment() {
	}

	@Override
	public boolean handleBackPressed()
	{
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_finalcheckout, null);
		// Arguments win over the field, so a fragment re-created with the empty constructor still
		// gets the flag stored by the boolean constructor.
		if (getArguments() != null) creditCardOnly = getArguments().getBoolean("creditCardOnly");
		setHasOptionsMenu(true);
		selectNavigationItem(R.string.title_order_summary);

		screenSize = DisplayHelper.getInstance(getActivity()).getDisplaySize();
		paymentRadioGroup=(RadioGroup)view.findViewById(R.id.radiogroup_payment);
		viewMoreText = (TextView)view.findViewById(R.id.viewmore);
		addressLayout = (RelativeLayout)view.findViewById(R.id.relAddress);
		itemsContainer = (LinearLayout) view.findViewById(R.id.addView);
		fullNameText = (TextView)view.findViewById(R.id.txtFullnameShipping);
		mobileText = (TextView)view.findViewById(R.id.txtMobileShipping);
		addressLineText = (TextView)view.findViewById(R.id.txtAddressLineShipping);
		buildingText  = (TextView)view.findViewById(R.id.txtAddressLineBuilding);
		cityContainer  = (LinearLayout)view.findViewById(R.id.city_container);
		cityText = (TextView)view.findViewById(R.id.txtCityShipping);
		stateText = (TextView)view.findViewById(R.id.txtStateShipping);
		countryText = (TextView)view.findViewById(R.id.txtCountryShipping);
		zipcodeText = (TextView)view.findViewById(R.id.txtZipcodeShipping);
		blockText = (TextView)view.findViewById(R.id.txtBlockShipping);
		emailText = (TextView)view.findViewById(R.id.txtEmailShipping);
		addressContainer = (LinearLayout)view.findViewById(R.id.linearAddress);
		addressContainer.setVisibility(View.GONE);

		orderTotalText = (TextView)view.findViewById(R.id.txt_ordertotal);
		discountText = (TextView)view.findViewById(R.id.txt_discount);
		shippingText = (TextView)view.findViewById(R.id.txt_totalShippingCharge);
		subtotalText = (TextView)view.findViewById(R.id.txt_subtotal);
		payNowButton = (Button) view.findViewById(R.id.btn_paynow);

		priceText = (TextView)view.findViewById(R.id.txtPrice);

		addressLayout.setOnClickListener(this);
		viewMoreText.setOnClickListener(this);
		payNowButton.setOnClickListener(this);

		// The three requests below are sent only when isAdded() returns true; otherwise the view is
		// returned with no data requested.
		if (isAdded())
		{
			// Dismissed by PaymentMethodsResponseListener once payment methods arrive, or by the
			// catalog error listener in loadCatalogEntry.
			progressDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.pleasewait),true,true);

			// The three requests are queued one after another without waiting on each other, so
			// their handlers may run in any order.
			CartSyncRequest cartRequest = new CartSyncRequest(this, Request.Method.GET, "https://www.shop.example/wcs/resources/store/10001/cart/@self/shipping_info", null, new AddressResponseHandler(this), new ShippingInfoErrorListener(this));

			cartRequest.setShouldCache(false);
			// Every request in this class gets the same DefaultRetryPolicy(50000, 1, 1.0f); keep them
			// aligned when one changes.
			cartRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
			AppController.getInstance().addToRequestQueue(cartRequest, "SHOP_APP");
			// Reset before any catalog entries arrive, since renderCartItems compares its size
			// with the expected product count.
			cartItems = new ArrayList<>();
			TrustedTokenRequest tokenRequest = new TrustedTokenRequest(this, Request.Method.GET, "https://www.shop.example/wcs/resources/store/10001/cart/@self", null, new OrderResponseHandler(this),
					new CheckoutCartErrorListener(this));


			tokenRequest.setShouldCache(false);
			tokenRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
			AppController.getInstance().addToRequestQueue(tokenRequest, "SHOP_APP");

			usablePayments = new ArrayList<PaymentMethod>();	// for populating into the list
			PaymentMethodsRequest paymentMethodsRequest = new PaymentMethodsRequest(this,
					Request.Method.GET, "https://www.shop.example/wcs/resources/store/10001/cart/@self/usable_payment_info",
					null,new PaymentMethodsResponseListener(this), new PaymentMethodsErrorListener(this));

			paymentMethodsRequest.setShouldCache(false);
			paymentMethodsRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
			AppController.getInstance().addToRequestQueue(paymentMethodsRequest, "SHOP_APP");
		}

		return view;
	}

	/**
	 * Adds a cart item's catalog entry, taken from the cache or fetched from the server,
	 * and builds the product rows once all items are loaded.
	 */
	public void loadCatalogEntry(final int productCount, final String orderItemId, final String orderId, final String productId, final String catalogUrl, final String quantity, final String totalPrice, final String unitPrice) {
		// productCache is keyed by productId; a hit renders at once with no network call.
		JSONObject catalog = this.getAppController().productCache.get(productId);
		if (catalog != null) {
			this.renderCartItems(catalog, productCount, orderItemId, orderId, productId, catalogUrl, quantity, totalPrice, unitPrice);
		} else {
			// "prodlivewcs" in the catalog URL is swapped for "www" before the fetch; the fetched
			// response is not put into productCache here.
			String url = catalogUrl.replace("prodlivewcs", "www");
			Request<JSONObject> catalogRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// The response is dropped when isAdded() is false, and nothing is rendered.
					if (FinalCheckoutFragment.this.isAdded()) {
						FinalCheckoutFragment.this.renderCartItems(response, productCount, orderItemId, orderId, productId, catalogUrl, quantity, totalPrice, unitPrice);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Nothing is shown once the fragment is detached, since getActivity() is
					// needed for the message.
					if (!FinalCheckoutFragment.this.isAdded()) {
						return;
					}

					// Closes the loading dialog opened in onCreateView before the error is
					// reported.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showNetworkError(error, FinalCheckoutFragment.this.getActivity().getResources().getString(R.string.error_server_exception500), null);
				}
			});
			catalogRequest.setShouldCache(false);
			catalogRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
			AppController.getInstance().addToRequestQueue(catalogRequest, "SHOP_APP");
		}
	}

	/** Cancels the requests this fragment still has pending. */
	@Override
	public void onStop()
	{
		super.onStop();

		RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
		// If the shared queue is not yet available, nothing is cancelled.
		if (requestQueue != null)
		{
			requestQueue.cancelAll(this);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_paynow)
		{
			// The checked button's id is mapped back to its position in the group, and that
			// position is used to read its text.
			int selectedId = this.paymentRadioGroup.getCheckedRadioButtonId();
			View selectedButton = this.paymentRadioGroup.findViewById(selectedId);
			// selectedIndex is used only after the -1 check below has passed.
			int selectedIndex = this.paymentRadioGroup.indexOfChild(selectedButton);
			if(this.paymentRadioGroup.getCheckedRadioButtonId() == -1)
			{
				showToast(getString(R.string.select_paymentmode));
				return;
			}

			// The button text is the method description set by PaymentMethodsResponseListener, so
			// it can be compared with usablePayments entries.
			String title = (String)((RadioButton)paymentRadioGroup.getChildAt(selectedIndex)).getText();
			if(title != null) {
				// Example: "Cash on delivery" in any case gives COD, "Pay by KNET" gives ONLINE,
				// and a text holding "Credit Card" gives CREDITCARD; the checks run in this order,
				// so the first match wins.
				if (title.equalsIgnoreCase("Cash on delivery")) {
					selectedPaymentType = "COD";
				} else if (title.contains("KNET")) {
					selectedPaymentType = "ONLINE";
				} else if (title.contains("Credit Card")) {
					selectedPaymentType = "CREDITCARD";
				}

				// Each entry whose description equals the title starts its own request, so
				// duplicate descriptions send one request per match; with no match nothing is sent
				// and no dialog opens.
				for(int i = 0; i < usablePayments.size(); i++)
				{
					if((usablePayments.get(i).description).equals(title))
					{
						String methodId = usablePayments.get(i).payMethodId;
						// The billing address and amount are read from the fields as they stand at
						// click time and travel with the listener.
						String addressId = this.billingAddressId;
						String amount = this.piAmount;
						this.paymentInstructionProgressDialog = LoadingDialog.show(this.getActivity(), this.getString(R.string.pleasewait), true, false);

						// The existing payment instruction is deleted first;
						// PaymentInstructionResponseListener then posts the new one, so the two
						// calls run in this order.
						TokenRequest paymentInstructionRequest = new TokenRequest(
								this,
								Request.Method.DELETE,
								"https://www.shop.example/wcs/resources/store/10001/cart/@self/payment_instruction",
								null,
								new PaymentInstructionResponseListener(this, methodId, addressId, amount),
								new PaymentInstructionErrorListener(this));

						paymentInstructionRequest.setShouldCache(false);
						paymentInstructionRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
						AppController.getInstance().addToRequestQueue(paymentInstructionRequest, "SHOP_APP");
					}

				}
			}

		}
		else if(v.getId() == R.id.relAddress ||  v.getId() == R.id.viewmore)
		{

			if(addressExpanded)
			{
				addressContainer.setVisibility(View.GONE);
				addressExpanded = false;
				viewMoreText.setText(getString(R.string.view_more));
			}

			else
			{
				addressContainer.setVisibility(View.VISIBLE);
				addressExpanded = true;
				viewMoreText.setText(getString(R.string.view_less));
			}
		}


	}

	/**
	 * Fills the four total fields from a cart response, each shown with the currency string from
	 * R.string.Rs, a space and three decimals. Nothing changes when grandTotal is absent.
	 */
	public static void updateOrderTotals(FinalCheckoutFragment fragment, JSONObject response) {

		if (response.has("grandTotal")) {
			if ((response.optString("grandTotal") != null) || (response.optString("totalProductPrice") != null)) {
				// Each value goes through Double.parseDouble, so a missing or non-numeric field
				// throws NumberFormatException to the caller before any text is set; for example
				// grandTotal "25.5" becomes "25.500".
				BigDecimal bdGrandTotal = new BigDecimal(Double.parseDouble(response.optString("grandTotal")));
				String txtordertotal = String.format(Locale.ENGLISH, "%.3f", bdGrandTotal);

				BigDecimal bdtotalAdjustment = new BigDecimal(Double.parseDouble(response.optString("totalAdjustment")));
				String txtdiscount = String.format(Locale.ENGLISH, "%.3f", bdtotalAdjustment);

				BigDecimal bdtotalShippingCharge = new BigDecimal(Double.parseDouble(response.optString("totalShippingCharge")));
				String txtShippingCharge = String.format(Locale.ENGLISH, "%.3f", bdtotalShippingCharge);

				BigDecimal bdtotalProductPrice = new BigDecimal(Double.parseDouble(response.optString("totalProductPrice")));
				String txtSubTotal = String.format(Locale.ENGLISH, "%.3f", bdtotalProductPrice);

				fragment.orderTotalText.setText(fragment.getString(R.string.Rs) + " " + txtordertotal);
				fragment.discountText.setText(fragment.getString(R.string.Rs) + " " + txtdiscount);
				fragment.subtotalText.setText(fragment.getString(R.string.Rs) + " " + txtSubTotal);
				fragment.shippingText.setText(fragment.getString(R.string.Rs) + " " + txtShippingCharge);

			}
		}


	}

	/**
	 * True only after pay was pressed with a button whose text equals "Cash on delivery", ignoring
	 * case.
	 */
	public final boolean isCashOnDelivery() {
		return this.selectedPaymentType != null && this.selectedPaymentType.equalsIgnoreCase("COD");
	}

	/**
	 * Appends one CartItem per entry in CatalogEntryView, all sharing the order item's quantity
	 * and prices, then builds a row for every item only on the call where cartItems.size() equals
	 * productCount exactly.
	 */
	public final void renderCartItems(JSONObject catalogResponse, int productCount, String orderItemId, String orderId, String cacheKey, String catalogUrl, String quantity, String totalPrice, String unitPrice) {
		// A JSON error stops adding entries from this response; the ones already added stay and
		// the row-building step below still runs.
		try {
			JSONArray catalogEntryArray = catalogResponse.getJSONArray("CatalogEntryView");
			int i = 0;

			for (; i < catalogEntryArray.length(); ++i) {
				JSONObject entry = catalogEntryArray.getJSONObject(i);
				CartItem item = new CartItem();
				item.cacheKey = cacheKey;
				item.quantity = quantity;
				if (entry.has("thumbnail")) {
					item.thumbnail = entry.getString("thumbnail");
				}

				entry.getString("partNumber");
				item.title = entry.getString("title");
				// groupName holds the order item id, and cacheKey holds the product id passed in
				// by loadCatalogEntry.
				item.groupName = orderItemId;
				item.totalPrice = totalPrice;

				if (entry.has("shortDescription")) {
					item.shortDescription = entry.getString("shortDescription");
				}

				item.unitPrice = unitPrice;
				item.uniqueId = entry.getString("uniqueID");
				cartItems.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Example: with productCount 3 and one entry per response, the first two calls only add
		// items and the third builds all three rows.
		if (productCount == cartItems.size()) {
			for (int i = 0; i < (cartItems.size()); i++) {
				View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.list_item_finalcheckout, null);
				TextView sku = (TextView) view.findViewById(R.id.txt_cart_list_item_sku);
				TextView title = (TextView) view.findViewById(R.id.txt_cart_list_item_title);
				ImageView productImage = (ImageView) view.findViewById(R.id.img_card_list_item_imageitem);
				TextView qty = (TextView) view.findViewById(R.id.txt_cart_list_item_quantity);
				TextView total = (TextView)view.findViewById(R.id.txt_cart_list_item_total);
				TextView each = (TextView)view.findViewById(R.id.txt_cart_list_item_each);
				ViewGroup.LayoutParams params  = productImage.getLayoutParams();
				// Image size follows screen width: on a screen 1080 pixels wide the image is 360
				// high and 270 wide.
				params.height=screenSize.x/3;
				params.width=screenSize.x/4;
				productImage.setLayoutParams(params);

				title.setText(cartItems.get(i).title.replace("| AuroraFEP7",""));
				sku.setText(cartItems.get(i).shortDescription);
				((AppController)getActivity().getApplication()).loadImageDefault(this.getActivity(), "https://www.shop.example" + (cartItems.get(i).thumbnail), productImage, null);
				// drop the decimal places of the quantity
				String quantityText=cartItems.get(i).quantity;
				// Example: "2.0" becomes "2", and "1.500" becomes "1".
				quantityText = quantityText.replaceAll("\\.\\d+","");
				qty.setText(quantityText);
				// The price strings are parsed by BigDecimal, so a non-numeric value throws here;
				// "12.5" is shown as "12.500".
				String unitPriceText = String.format(Locale.ENGLISH, "%.3f", new BigDecimal(cartItems.get(i).unitPrice));
				String totalPriceText = String.format(Locale.ENGLISH, "%.3f", new BigDecimal(cartItems.get(i).totalPrice));
				each.setText(unitPriceText);
				total.setText(totalPriceText);

				itemsContainer.addView(view);
			}
		}
	}
}
