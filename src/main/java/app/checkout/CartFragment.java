/*
 * Shows the shopper's cart and lets them change it: quantities, removals, moves to a wish list,
 * promotion codes and a member-group checkbox. onCreateView queries the member group and calls
 * loadCart(false). That pass fetches the cart, fills the totals, renders promotions and then calls
 * calculateCart. Both calculate hooks call loadCart(true), and only that pass renders the item
 * rows and builds the comma-separated order item id list that checkout needs. Item rows are built
 * from product data cached on AppController or fetched per item, and each row's tag is its index
 * into both cartItems and productsLayout. Successful quantity changes and removals reload the
 * cart, except a removal made for a wish-list move, which opens the wish list instead.
 */
package app.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.login.AccountActivity;
import app.ui.DisplayHelper;
import app.ui.ErrorDetails;
import app.ui.PrefsHelper;
import app.login2.LoginFragment;
import app.model.AssociatedPromotion;
import app.model.CartItem;
import app.model.PromotionCode;
import network.ApiUrls;

public class CartFragment extends BaseFragment implements DialogInterface.OnCancelListener, View.OnClickListener {

    public static final int STATE_NONE = 0;
    /**
     * View references are looked up once in onCreateView; the static helpers below reach them
     * through the fragment they are given, so none of those helpers may run before the view
     * exists.
     */
    public LinearLayout checkoutLayout, registerLayout, productsLayout, totalLayout;
    public RelativeLayout promotionLayout, totalRowLayout;
    public LinearLayout promotionsLayout;
    public RelativeLayout promotionHeader, totalHeader;
    public Button checkoutButton, guestCheckoutButton, signInButton, continueShoppingButton;
    public EditText promotionInput;
    public TextView subtotalView;
    public TextView discountView;
    /**
     * Rebuilt empty at the start of every loadCart and filled by addCatalogEntries. A row's tag
     * indexes this list, so rows and entries must be appended together.
     */
    public List<CartItem> cartItems;
    /**
     * Filled by renderPromotions from the cart's promotionCode array; coupon row tags index this
     * list for removal and description lookups.
     */
    public List<PromotionCode> promotions = new ArrayList<PromotionCode>();
    /**
     * Order item ids in response order, rebuilt by renderOrderItems and joined into
     * orderItemIdList by buildOrderItemIdList.
     */
    public ArrayList<String> orderItemIds;
    /**
     * Empty until an item-rendering pass has built it; the checkout button treats an empty value
     * with items present as "still loading".
     */
    public String orderItemIdList;
    /**
     * Set together with pendingWishListItemId just before an item is deleted for a wish-list move;
     * the delete success handler reads both and then resets them.
     */
    public boolean pendingWishListMove = false;
    public String pendingWishListItemId = null;
    public LinearLayout emptyCartLayout;
    public CheckBox burganCheckBox;
    public TextView orderTotalView;
    /**
     * Taken from the cart response and passed to calculateCart, to each catalog lookup and to the
     * checkout screen.
     */
    public String orderId;
    public ImageView burganImage;

    /**
     * Switches the screen between the empty-cart layout and the totals with either checkout or
     * register actions. In the empty case it also zeroes the shared cart line count, notifies the
     * activity and closes the loading dialog, because no item pass will follow to close it.
     */
    public static void updateCartVisibility(CartFragment cart, boolean empty) {
        if (empty) {
            AppController app = ((AppController) cart.getActivity().getApplication());
            app.cartLineCount = 0;
            ((AccountActivity) cart.getActivity()).onCartLoaded();

            cart.emptyCartLayout.setVisibility(View.VISIBLE);
            cart.totalLayout.setVisibility(View.GONE);
            cart.setCartSectionsVisible(false);
            ((HomeActivity) cart.getActivity()).dismissLoadingDialog();
        } else {
            cart.emptyCartLayout.setVisibility(View.GONE);
            cart.totalLayout.setVisibility(View.VISIBLE);
            // Signed-in shoppers get the checkout buttons; guests get the register and sign-in
            // block instead.
            if (((AppController) cart.getActivity().getApplication()).isLoggedIn()) {
                cart.registerLayout.setVisibility(View.GONE);
                cart.checkoutLayout.setVisibility(View.VISIBLE);
            } else {
                cart.registerLayout.setVisibility(View.VISIBLE);
                cart.checkoutLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the formatted subtotal, adjustment and total to their views. The shown total is
     * computed here as subtotal plus adjustment rather than read from grandTotal. For example,
     * totalProductPrice "10" and totalAdjustment "-1.5" display 10.000, -1.500 and 8.500.
     */
    public static void updateTotals(CartFragment cart, JSONObject jsonObject) {
        if (jsonObject.has("grandTotal") && (jsonObject.optString("grandTotal") != null || jsonObject.optString("totalProductPrice") != null)) {
            double discount = Double.parseDouble(jsonObject.optString("totalAdjustment"));
            double subtotal = Double.parseDouble(jsonObject.optString("totalProductPrice"));
            // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale; three
            // decimals are always shown.
            String discountStr = String.format(Locale.ENGLISH, "%.3f", new BigDecimal(discount));
            String subtotalStr = String.format(Locale.ENGLISH, "%.3f", new BigDecimal(subtotal));
            String totalStr = String.format(Locale.ENGLISH, "%.3f", new BigDecimal(subtotal + discount));
            cart.orderTotalView.setText(cart.getString(R.string.Rs) + " " + totalStr);
            cart.discountView.setText(cart.getString(R.string.Rs) + " " + discountStr);
            cart.subtotalView.setText(cart.getString(R.string.Rs) + " " + subtotalStr);
        }
    }

    /**
     * Clears the product rows and, if the cart has an orderItem array, records each id and builds
     * a row for it. The shared cart line count is set from the array length before any row exists,
     * so the menu badge updates at once.
     */
    public static void renderOrderItems(CartFragment cart, JSONObject jsonObject) {
        cart.productsLayout.removeAllViews();
        if (jsonObject.has("orderItem")) {
            cart.orderItemIds = new ArrayList<String>();
            JSONArray orderItemsArray = jsonObject.optJSONArray("orderItem");
            AppController app = ((AppController) cart.getActivity().getApplication());
            app.cartLineCount = orderItemsArray.length();
            cart.refreshOptionsMenu();
            for (int i = 0; i < orderItemsArray.length(); i++) {
                JSONObject orderItem = orderItemsArray.optJSONObject(i);
                cart.orderItemIds.add(orderItem.optString("orderItemId"));
                boolean orderItemFreeGift = false;
                // freeGift is compared as text ignoring case, so "true" and "TRUE" both count,
                // while a missing key or any other value means a paid item.
                if (orderItem.has("freeGift") && orderItem.optString("freeGift").equalsIgnoreCase("true")) {
                    orderItemFreeGift = true;
                }
                String orderItemId = orderItem.optString("orderItemId");
                String orderId = cart.orderId;
                String productId = orderItem.optString("productId");
                String productUrl = ApiUrls.buildProductUrl(orderItem.optString("productId"));
                String orderItemQuantity = orderItem.optString("quantity");
                String orderItemUnitPrice = orderItem.optString("unitPrice");
                String orderItemPrice = orderItem.optString("orderItemPrice");

                // A cache hit renders the row at once; a miss fetches the product and hands all of
                // the order item's values to the response listener, so rows for uncached products
                // appear later and in arrival order.
                JSONObject cachedConfig = cart.getAppController().productCache.get(productId);
                if (cachedConfig != null) {
                    cart.addCatalogEntries(cachedConfig, orderItemId, orderId, productId, productUrl, orderItemQuantity, orderItemUnitPrice, orderItemPrice, orderItemFreeGift);
                } else {
                    // The product URL has one host token swapped before the request is built.
                    String configUrl = productUrl.replace("prodlivewcs", "www");
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, configUrl, null, new ResponseCacheListener(cart, orderItemId, orderId, productId, productUrl, orderItemQuantity, orderItemUnitPrice, orderItemPrice, orderItemFreeGift), new NotConnectedErrorListener(cart));
                    // Volley policy: 50-second timeout, one retry, and a backoff multiplier of 1
                    // so the retry keeps the same timeout. The same policy is used for every
                    // request in this class.
                    jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                    AppController.getInstance().addToRequestQueue(jsonRequest, "SHOP_APP");
                }
            }
        } else {
            AppController app = ((AppController) cart.getActivity().getApplication());
            app.cartLineCount = 0;
            cart.refreshOptionsMenu();
        }
    }

    /**
     * Joins orderItemIds with commas and no trailing separator. For example, ids "11" and "12"
     * give "11,12"; an empty list leaves the field as "".
     */
    public static void buildOrderItemIdList(CartFragment cart) {
        cart.orderItemIdList = "";
        for (int i = 0; i < cart.orderItemIds.size(); i++) {
            cart.orderItemIdList = (cart.orderItemIdList.equals("")) ? cart.orderItemIds.get(i) : cart.orderItemIdList + "," + cart.orderItemIds.get(i);
        }
    }

    /**
     * Rebuilds promotions from the response and draws one row per code, with remove and info
     * controls tagged by list index. It ends by calling calculateCart, which starts the second,
     * item-rendering load pass.
     */
    public static void renderPromotions(CartFragment cart, JSONObject jsonObject) {
        cart.promotions.clear();
        if (jsonObject.has("promotionCode")) {
            JSONArray couponArray = jsonObject.optJSONArray("promotionCode");
            for (int i = 0; i < couponArray.length(); i++) {
                JSONObject couponObject = couponArray.optJSONObject(i);
                String couponCode = couponObject.optString("code");
                if (couponCode != null) {
                    PromotionCode code = new PromotionCode();
                    code.code = couponCode;
                    cart.promotions.add(code);
                    //Getting Associated Promotion Descriptions
                    if (couponObject.has("associatedPromotion")) {
                        JSONArray associatedPromotionArray = couponObject.optJSONArray("associatedPromotion");
                        for (int j = 0; j < associatedPromotionArray.length(); j++) {
                            JSONObject promDecObj = associatedPromotionArray.optJSONObject(j);
                            String description = promDecObj.optString("description");
                            String promotionId = promDecObj.optString("promotionId");
                            AssociatedPromotion associatedPromotion = new AssociatedPromotion(description, promotionId);
                            // Each associated promotion is kept on its code; the info button later
                            // shows only the first one's description.
                            code.promotions.add(associatedPromotion);
                        }
                    }
                }
            }
        }
        // With no codes the container is only hidden. Its old rows are cleared by
        // setCartSectionsVisible(false) at the start of a non-silent loadCart.
        if (cart.promotions.size() > 0) {
            cart.promotionsLayout.removeAllViews();
            for (int l = 0; l < cart.promotions.size(); l++) {
                PromotionCode code = cart.promotions.get(l);
                View promotionView = LayoutInflater.from(cart.getActivity()).inflate(R.layout.list_item_cart_promotions, null);
                TextView txtCouponCode = (TextView) promotionView.findViewById(R.id.txtCouponCode);
                TextView txtCouponRemove = (TextView) promotionView.findViewById(R.id.txtCouponRemove);
                ImageView imgCouponInformation = (ImageView) promotionView.findViewById(R.id.imgCouponInformation);
                // The fragment handles these clicks itself in onClick, matching on view id and
                // reading the tag set below.
                txtCouponRemove.setOnClickListener(cart);
                imgCouponInformation.setOnClickListener(cart);
                txtCouponCode.setText(code.code);
                cart.promotionsLayout.addView(promotionView);
                txtCouponRemove.setTag(l);
                imgCouponInformation.setTag(l);
            }
        } else {
            cart.promotionsLayout.setVisibility(View.GONE);
        }
        cart.calculateCart(cart.orderId);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DisplayHelper.getInstance(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DisplayHelper.getInstance(getActivity());
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the cart screen, wires the buttons, asks the server whether the user belongs to
        // the member group, and starts the first cart load.
        View rootView = inflater.inflate(R.layout.fragment_addtocart, container, false);

        selectNavigationItem(R.string.title_my_cart);
        setHasOptionsMenu(true);

        orderItemIds = new ArrayList<String>();
        checkoutLayout = (LinearLayout) rootView.findViewById(R.id.linear_proceed_to_checkout);
        registerLayout = (LinearLayout) rootView.findViewById(R.id.linear_fragment_addtocart_register);
        totalRowLayout = (RelativeLayout) rootView.findViewById(R.id.rel_total);
        // Kept hidden until a non-empty cart response turns the sections on.
        totalRowLayout.setVisibility(View.GONE);
        productsLayout = (LinearLayout) rootView.findViewById(R.id.layout_products);
        totalLayout = (LinearLayout) rootView.findViewById(R.id.linear_total);
        promotionLayout = (RelativeLayout) rootView.findViewById(R.id.linear_layout_promotion);
        promotionsLayout = (LinearLayout) rootView.findViewById(R.id.layout_promotions_display);
        promotionHeader = (RelativeLayout) rootView.findViewById(R.id.layoutPromotionHeader);
        totalHeader = (RelativeLayout) rootView.findViewById(R.id.layoutTotalHeader);

        checkoutButton = (Button) rootView.findViewById(R.id.btn_checkout);
        guestCheckoutButton = (Button) rootView.findViewById(R.id.btn_continue_checkout_guest_user);
        signInButton = (Button) rootView.findViewById(R.id.btn_signin);
        continueShoppingButton = (Button) rootView.findViewById(R.id.btn_continue_shopping);
        burganCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_burgan);
        burganImage = (ImageView) rootView.findViewById(R.id.img_burgan);
        ((AppController) getActivity().getApplicationContext()).loadImage(getActivity(), "https://www.shop.example/wcsstore/SHOP/images/burganBank/Icons/burgan_checkout_icon.png", burganImage, null);
        promotionInput = (EditText) rootView.findViewById(R.id.et_promotion);
        Button promotionButton = (Button) rootView.findViewById(R.id.btn_promotion);
        promotionButton.setOnClickListener(this);
        orderTotalView = (TextView) rootView.findViewById(R.id.txt_ordertotal);
        discountView = (TextView) rootView.findViewById(R.id.txt_discount);
        subtotalView = (TextView) rootView.findViewById(R.id.txt_subtotal);
        emptyCartLayout = (LinearLayout) rootView.findViewById(R.id.layoutCartEmpty);

        // Clears the stored orderItemId preference each time the cart view is created.
        PrefsHelper.writePref(getActivity(), "orderItemId", "");

        checkoutButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        burganCheckBox.setOnClickListener(this);
        guestCheckoutButton.setOnClickListener(this);
        continueShoppingButton.setOnClickListener(this);
        String memberID = "" + PrefsHelper.readPref(getActivity(), "userId");
        String url = "https://www.shop.example/wcs/resources/store/10001/membergroupmanagement/belongsToBBMemberGroup?memberId=" + memberID;
        // Member-group query; its result is handled by a listener class, with a no-op error
        // listener.
        CartTokenRequest jsonObjReq = new CartTokenRequest(this, Request.Method.GET,
                url, null, new BurganMemberResponseListener(this), new NoOpErrorListener(this));

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "SHOP_APP");
        // false means a visible loading dialog and no item rows on this pass; the rows come from
        // the true pass started after calculateCart.
        loadCart(false);
        return rootView;
    }

    /**
     * Adds the user to or removes them from the member group to match the checkbox, using POST on
     * the add endpoint and DELETE on the remove endpoint. The cart is recalculated only when the
     * response names that group and reports success.
     */
    public final void updateBurganMembership(boolean isChecked) {
        String memberID = "" + PrefsHelper.readPref(getActivity(), "userId");
        String url = "https://www.shop.example/wcs/resources/store/10001/membergroupmanagement/addToBBMemberGroup?memberId=" + memberID;
        // Unchecked means the user has just cleared the box, so the remove endpoint is used.
        if (!isChecked) {
            url = "https://www.shop.example/wcs/resources/store/10001/membergroupmanagement/removeFromBBMemberGroup?memberId=" + PrefsHelper.readPref(getActivity(), "userId");
        }
        JsonRequest<JSONObject> jsonObjReq = new JsonObjectRequest(isChecked ? Request.Method.POST : Request.Method.DELETE,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                Log.w("aaaaaaa", jsonObject.toString());
                if (jsonObject.optString("memberGroup").equals("BurganBankCustomerGroup")) {
                    if (jsonObject.optString("result").equals("success")) {
                        calculateCart(orderId);
                    }
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            // The click has already toggled the box, so a failed request flips it
                            // back to the state the server still holds.
                            burganCheckBox.setChecked(!burganCheckBox.isChecked());
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("WCToken", PrefsHelper.readPref(getActivity(), "WCToken"));
                headers.put("WCTrustedToken", PrefsHelper.readPref(getActivity(), "WCTrustedToken"));
                return headers;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "SHOP_APP");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels queued requests whose tag is this fragment when the screen comes back to the
        // foreground.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        if (requestQueue != null)
            requestQueue.cancelAll(this);
    }

    /**
     * Fetches the cart and updates the screen. With orderItemsLoaded false it shows a loading
     * dialog, clears the sections and renders promotions, which leads on to recalculation. With
     * true it renders item rows, builds the id list and closes the dialog. cartItems and
     * orderItemIdList are reset first, so checkout is blocked until the true pass finishes.
     */
    public final void loadCart(final boolean orderItemsLoaded) {
        cartItems = new ArrayList<CartItem>();
        orderItemIdList = "";
        if (!orderItemsLoaded) {
            ((HomeActivity) getActivity()).showLoading(getString(R.string.loading_cart_loading));
            setCartSectionsVisible(false);
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, "https://www.shop.example/wcs/resources/store/10001/cart/@self",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Volley delivers on the main thread even after the fragment has left its
                        // activity; the isAdded check stops view or activity access in that case.
                        if (isAdded()) {
                            try {
                                if (isAdded() && getActivity() != null) {
                                    if (jsonObject != null && jsonObject.has("recordSetCount")) {
                                        // A cart counts as empty when recordSetCount is "0" or no
                                        // orderId is present; a response without recordSetCount at
                                        // all is also shown as empty.
                                        if (jsonObject.optString("recordSetCount").equals("0") || !jsonObject.has("orderId")) {
                                            updateCartVisibility(CartFragment.this, true);
                                            refreshOptionsMenu();
                                        } else {
                                            updateCartVisibility(CartFragment.this, false);
                                            setCartSectionsVisible(true);
                                            orderId = jsonObject.optString("orderId");
                                            // Totals are refreshed on both passes; only the true
                                            // pass replaces the item rows.
                                            updateTotals(CartFragment.this, jsonObject);
                                            if (orderItemsLoaded) {
                                                renderOrderItems(CartFragment.this, jsonObject);
                                                buildOrderItemIdList(CartFragment.this);
                                            }
                                            ((AccountActivity) getActivity()).onCartLoaded();
                                            // The dialog opened by the false pass stays up through
                                            // recalculation and closes only here, or in the
                                            // calculate and error paths.
                                            if (orderItemsLoaded) {
                                                ((HomeActivity) getActivity()).dismissLoadingDialog();
                                            } else {
                                                //Promotions Rendering
                                                renderPromotions(CartFragment.this, jsonObject);
                                            }
                                        }
                                    } else {
                                        updateCartVisibility(CartFragment.this, true);
                                    }
                                }
                            } catch (Exception e) {
                                // Any parsing or view failure closes the dialog, so the screen is
                                // not left blocked.
                                e.printStackTrace();
                                ((HomeActivity) getActivity()).dismissLoadingDialog();
                                e.toString();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (!isAdded()) {
                            return;
                        }

                        // hiding the dialog
                        ((HomeActivity) getActivity()).dismissLoadingDialog();

                        // handling network response
                        ErrorDetails request = ((HomeActivity) getActivity()).parseErrorResponse(error);

                        // Either of these two error codes re-establishes the session. A signed-in
                        // user is logged in again with the stored login id and password; a guest
                        // is logged out. The return skips the empty-cart display.
                        if(request != null && request.code != null){
                            if (request.code.equals("CMN1039E")
                                || request.code.equals("1011")) {
                                if (((AppController) getActivity().getApplication()).isLoggedIn()) {
                                    Toast.makeText(getActivity(), "User Loged in", Toast.LENGTH_LONG).show();
                                    ((AccountActivity) getActivity()).loginAndGoHome(PrefsHelper.readPref(getActivity(), "loginid"), PrefsHelper.readPref(getActivity(), "password"), false);
                                } else {

                                    Toast.makeText(getActivity(), "Guest Loged in", Toast.LENGTH_LONG).show();
                                    ((AccountActivity) getActivity()).logout();
                                }
                                return;
                            }
                        }

                        // Any other failure, including an unparsed error, shows the empty-cart
                        // state.
                        updateCartVisibility(CartFragment.this, true);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("WCToken", PrefsHelper.readPref(getActivity(), "WCToken"));
                headers.put("WCTrustedToken", PrefsHelper.readPref(getActivity(), "WCTrustedToken"));
                return headers;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        // The cart is always fetched from the network, because Volley's response cache would show
        // outdated contents after an edit.
        jsonRequest.setShouldCache(false);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonRequest, "SHOP_APP");
    }

    /**
     * Loads loyalty points for a product into the row at pos. A cached response is used directly;
     * otherwise the fetched response is cached under the same productId before display. Failures
     * only print a stack trace, so the row simply shows no points.
     */
    public final void loadLoyaltyPoints(final String productId, final int pos) {
        JSONObject cachedObject = getAppController().loyaltyPointsCache.get(productId);
        if (cachedObject != null) {
            showLoyaltyPoints(cachedObject, pos);
        } else {
            String url = "https://www.shop.example/wcs/resources/store/10001/loyaltyPoints/getLoyaltyPoints?catentryId=" + productId;
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {

                            if (isAdded()) {
                                // The response is cached only while the fragment is attached,
                                // because getAppController needs the activity.
                                getAppController().loyaltyPointsCache.put(productId, jsonObject);
                                showLoyaltyPoints(jsonObject, pos);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
            jsonRequest.setShouldCache(false);
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(jsonRequest, "SHOP_APP");
        }
    }

    /**
     * Shows points only when the first loyaltyPointsAvailable entry exists, is non-empty and holds
     * a loyaltyPoints value above zero; a zero value leaves the label hidden.
     */
    public final void showLoyaltyPoints(JSONObject jsonObject, int position) {
        if (jsonObject.has("loyaltyPointsAvailable") && jsonObject.optJSONArray("loyaltyPointsAvailable").optJSONObject(0) != null && jsonObject.optJSONArray("loyaltyPointsAvailable").optJSONObject(0).length() > 0) {
            if (jsonObject.optJSONArray("loyaltyPointsAvailable").optJSONObject(0).has("loyaltyPoints") && Integer.parseInt(jsonObject.optJSONArray("loyaltyPointsAvailable").optJSONObject(0).optString("loyaltyPoints")) > 0) {
                String points = jsonObject.optJSONArray("loyaltyPointsAvailable").optJSONObject(0).optString("loyaltyPoints");
                View view = productsLayout.getChildAt(position);
                if (view == null) return; // the rows were cleared by a cart reload since the request
                TextView textViewLoyaltyPoints = (TextView) view.findViewById(R.id.txt_cart_loyalty_points);
                textViewLoyaltyPoints.setText("Loyalty Points:" + points);
                textViewLoyaltyPoints.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Inflates one cart row, fills it from the item and appends it to productsLayout. Every
     * clickable part is tagged with position, which onClick uses as the index into cartItems.
     */
    public final void addCartItemView(CartItem item, int position) {

        View cartItemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_cart, null);

        ImageView txtAddtowishlist = (ImageView) cartItemView.findViewById(R.id.txt_add_to_wish_list);

        LinearLayout relativeLayoutWishlist = (LinearLayout) cartItemView.findViewById(R.id.layout_add_to_wish_list);
        TextView cartListItemTitle = (TextView) cartItemView.findViewById(R.id.txt_cart_list_item_title);
        TextView cartListItemSKU = (TextView) cartItemView.findViewById(R.id.txt_cart_list_item_sku);
        ImageView cartListItemImage = (ImageView) cartItemView.findViewById(R.id.img_card_list_item_imageitem);
        LinearLayout layoutQuantity = (LinearLayout) cartItemView.findViewById(R.id.linearQuantity);
        TextView cartListItemRemove = (TextView) cartItemView.findViewById(R.id.txt_cart_list_item_remove);
        TextView cartListItemQuantity = (TextView) cartItemView.findViewById(R.id.txt_cart_list_item_quantity);
        TextView cartListItemPrice = (TextView) cartItemView.findViewById(R.id.txt_cart_list_item_total);
        TextView cartListItemEach = (TextView) cartItemView.findViewById(R.id.txt_cart_list_item_each);
        ImageView imgPlus = (ImageView) cartItemView.findViewById(R.id.imgPlus);
        ImageView imgMinus = (ImageView) cartItemView.findViewById(R.id.imgMinus);

        cartListItemTitle.setOnClickListener(this);
        cartListItemSKU.setOnClickListener(this);
        cartListItemImage.setOnClickListener(this);

        cartListItemRemove.setOnClickListener(this);
        relativeLayoutWishlist.setOnClickListener(this);
        txtAddtowishlist.setOnClickListener(this);
        layoutQuantity.setOnClickListener(this);

        // The image is sized from the screen width: a 1080-pixel-wide screen gives a
        // 360-pixel-high, 270-pixel-wide thumbnail.
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        ViewGroup.LayoutParams params = cartListItemImage.getLayoutParams();
        params.height = (size.x / 3);
        params.width = (size.x / 4);
        cartListItemImage.setLayoutParams(params);

        String title = item.title;
        // Removes the store suffix from product titles before display.
        title = title.replace("| SHOP","");
        cartListItemTitle.setText(title);
        //Short description
        cartListItemSKU.setText(item.shortDescription);
        String imageUrl = "https://www.shop.example" + item.thumbnail;
        ((AppController) getActivity().getApplicationContext()).loadImageDefault(getActivity(), imageUrl, cartListItemImage, null);
        // Removes a decimal part from the quantity; for example, "2.0" becomes "2".
        cartListItemQuantity.setText(item.quantity.replaceAll("\\.\\d+", ""));

        // Free gifts show the free label and lose their remove, wish-list and quantity controls,
        // so they cannot be edited from the cart.
        if (item.freeGift) {
            cartListItemPrice.setText(getString(R.string.free));
            cartListItemRemove.setVisibility(View.GONE);
            relativeLayoutWishlist.setVisibility(View.GONE);
            layoutQuantity.setOnClickListener(null);
            imgPlus.setVisibility(View.GONE);
            imgMinus.setVisibility(View.GONE);
        } else if (item.unitPrice != null || item.orderItemPrice != null) {
            // Prices are formatted like the totals: three decimals with a dot, so "4.5" shows as
            // 4.500.
            String eachPrice = String.format(Locale.ENGLISH, "%.3f", new BigDecimal(Double.parseDouble(item.unitPrice)));
            String totalPrice = String.format(Locale.ENGLISH, "%.3f", new BigDecimal(Double.parseDouble(item.orderItemPrice)));
            cartListItemEach.setText(getResources().getString(R.string.Rs) + " " + eachPrice);
            cartListItemPrice.setText(getResources().getString(R.string.Rs) + " " + totalPrice);
        }
        productsLayout.addView(cartItemView);
        // Tags are set after addView, but each row is appended as the cartItems entry with the
        // same index is added, so the tag is both the list index and the child index.
        cartListItemImage.setTag(position);
        cartListItemTitle.setTag(position);
        cartListItemSKU.setTag(position);
        relativeLayoutWishlist.setTag(position);
        txtAddtowishlist.setTag(position);
        cartListItemRemove.setTag(position);
        layoutQuantity.setTag(position);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Shows or hides the promotion and total sections together. Hiding also removes every product
     * and coupon row, so the next item pass starts from empty containers.
     */
    public final void setCartSectionsVisible(boolean visible) {
        if (visible) {
            promotionHeader.setVisibility(View.VISIBLE);
            promotionLayout.setVisibility(View.VISIBLE);
            totalRowLayout.setVisibility(View.VISIBLE);
            totalHeader.setVisibility(View.VISIBLE);
            promotionsLayout.setVisibility(View.VISIBLE);
        } else {
            promotionHeader.setVisibility(View.GONE);
            promotionLayout.setVisibility(View.GONE);
            totalRowLayout.setVisibility(View.GONE);
            totalHeader.setVisibility(View.GONE);
            promotionsLayout.setVisibility(View.GONE);
            productsLayout.removeAllViews();
            promotionsLayout.removeAllViews();
        }
    }


    /**
     * Sets an order item's quantity, where "0" means delete. A delete sends only the id to the
     * delete endpoint; any other value sends an orderItem array to the update endpoint. Both use
     * PUT with the stored session tokens.
     */
    public final void updateOrderItemQuantity(String orderItemId, final String quantity) {
        ((HomeActivity) getActivity()).showLoading(getString(R.string.pleasewait));
        JSONObject jsonObject = new JSONObject();
        try {
            if (!quantity.equals("0")) {
                JSONArray orderItemArray = new JSONArray();
                JSONObject orderItem = new JSONObject();
                orderItem.put("orderItemId", orderItemId);
                orderItem.put("quantity", quantity);
                // These calculation flags are sent verbatim with each quantity update.
                orderItem.put("x_calculateOrder", "0");
                orderItem.put("x_calculationUsage", "-1,-2,-5,-6,-7");
                orderItemArray.put(orderItem);
                jsonObject.put("orderItem", orderItemArray);
            } else {
                jsonObject.put("orderItemId", orderItemId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonObject.toString();
        String urlString = "https://www.shop.example/wcs/resources/store/10001/cart/@self/update_order_item";
        // Unlike the body check above, the endpoint choice also trims the value and handles null,
        // so " 0" picks the delete URL while still sending the update body.
        if (quantity == null || quantity.trim().equals("0")) {
            urlString = "https://www.shop.example/wcs/resources/store/10001/cart/@self/delete_order_item";
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.PUT,
                urlString,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (isAdded()) {
                            if (quantity.equals("0")) {
                                refreshOptionsMenu();
                                AppController app = ((AppController) getActivity().getApplication());
                                // The shared line count drops by one per delete and is clamped at
                                // 0 rather than allowed to go negative.
                                app.cartLineCount--;
                                if (app.cartLineCount < 1) {
                                    app.cartLineCount = 0;
                                }

                                // A delete made for a wish-list move opens the wish list with the
                                // product id instead of reloading, then clears both pending fields
                                // so a later plain removal reloads normally.
                                if (pendingWishListMove) {
                                    ((AccountActivity) getActivity()).onCartLoaded();
                                    ((HomeActivity) getActivity()).replaceFragment(new WishlistsFragment(pendingWishListItemId, "1"), true);
                                    pendingWishListMove = false;
                                    pendingWishListItemId = null;
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.delete_item), Toast.LENGTH_SHORT).show();
                                    loadCart(false);
                                }
                            } else {
                                loadCart(false);
                            }
                            ((HomeActivity) getActivity()).dismissLoadingDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (!isAdded()) {
                            return;
                        }

                        ((HomeActivity) getActivity()).dismissLoadingDialog();
                        // Failures show the "not removed" title for both deletes and quantity
                        // updates.
                        String title = getString(R.string.error_cartitem_notremoved);
                        showNetworkError(error, title, null);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("WCToken", PrefsHelper.readPref(getActivity(), "WCToken"));
                headers.put("WCTrustedToken", PrefsHelper.readPref(getActivity(), "WCTrustedToken"));
                return headers;
            }
        };
        jsonRequest.setShouldCache(false);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonRequest, "SHOP_APP");
    }

    /**
     * Turns each entry of a product response's CatalogEntryView array into a CartItem carrying
     * this order item's values, draws its row and requests its loyalty points. Any JSON error
     * stops processing the remaining entries through the catch, so a bad entry leaves no row.
     */
    public final void addCatalogEntries(JSONObject jsonObject, String orderItemId, String orderId, String productId, String productUrl, String quantity, String unitPrice, String orderItemPrice, boolean orderItemFreeGift) {
        try {
            JSONArray catalogEntries = jsonObject.getJSONArray("CatalogEntryView");
            for (int k = 0; k < catalogEntries.length(); k++) {
                JSONObject catalogEntry = catalogEntries.getJSONObject(k);
                CartItem cartItem = new CartItem();
                cartItem.productId = productId;
                cartItem.quantity = quantity;
                if (catalogEntry.has("thumbnail")) {
                    cartItem.thumbnail = catalogEntry.getString("thumbnail");
                }
                // getString throws when partNumber is absent, which ends the loop through the
                // catch even though the value is not kept.
                catalogEntry.getString("partNumber");
                cartItem.title = catalogEntry.getString("title");
                cartItem.orderItemId = orderItemId;
                cartItem.unitPrice = unitPrice;
                cartItem.orderItemPrice = orderItemPrice;
                cartItem.uniqueId = catalogEntry.getString("uniqueID");
                cartItem.parentProductId = catalogEntry.optString("parentProductID");

                if (catalogEntry.has("shortDescription")) {
                    cartItem.shortDescription = catalogEntry.optString("shortDescription");
                }

                cartItem.freeGift = orderItemFreeGift;
                cartItems.add(cartItem);
                addCartItemView(cartItem, cartItems.size() - 1);
                // Points are looked up by the parent product id, and a row's index is passed so
                // the result lands on that row.
                loadLoyaltyPoints(cartItem.parentProductId, cartItems.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCalculateSuccess(JSONObject response) {
        loadCart(true);
    }

    @Override
    public void onCalculateError(VolleyError error) {
        loadCart(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_checkout:
                // Checkout needs at least one item and the built id list. Items without an id list
                // means the item pass has not finished, which gets its own message.
                if (cartItems.size() < 1 || orderItemIdList.trim().equals("")) {
                    if (cartItems.size() == 0) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_cart_noitems), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_cart_stillloading), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    orderTotalView.getText().toString();
                    ((HomeActivity) getActivity()).replaceFragment(new CheckoutAddressFragment(this.orderId, orderItemIdList, burganCheckBox.isChecked()), true);
                }
                break;
            case R.id.btn_signin:
                ((HomeActivity) getActivity()).replaceFragment(new LoginFragment(), true);
                break;
            case R.id.checkbox_burgan:
                updateBurganMembership(burganCheckBox.isChecked());
                break;
            case R.id.btn_continue_shopping:
                clearBackStack();
                break;
                // Guest checkout checks only that items exist, so it can pass an empty id list.
                case R.id.btn_continue_checkout_guest_user:
                    if (cartItems.size() < 1) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.empty_cart), Toast.LENGTH_SHORT).show();
                    } else {
                        orderTotalView.getText().toString();
                        ((HomeActivity) getActivity()).replaceFragment(new CheckoutAddressFragment(this.orderId, orderItemIdList, burganCheckBox.isChecked()), true);
                    }
                    break;
            case R.id.txtCouponRemove:
                if (v.getTag() != null) {
                    // The tag is the coupon's index in promotions; its code is appended to the URL
                    // of the DELETE request.
                    int position = (Integer) v.getTag();
                    String code = promotions.get(position).code;
                    ((HomeActivity) getActivity()).showLoading(getString(R.string.pleasewait));
                    String url = "https://www.shop.example/wcs/resources/store/10001/cart/@self/assigned_promotion_code/" + code;
                    NoBodyHeadersRequest jsonObjReq = new NoBodyHeadersRequest(this, Request.Method.DELETE, url, null, new PromotionRemovedListener(this), new PromotionRemoveErrorListener(this));
                    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                    AppController.getInstance().addToRequestQueue(jsonObjReq, "SHOP_APP");
                }
                break;
            case R.id.imgCouponInformation:
                if (v.getTag() != null) {
                    int position = (Integer) v.getTag();
                    PromotionCode code = promotions.get(position);
                    // The first associated promotion's description is shown, with a fixed fallback
                    // when the code has none.
                    String description = getString(R.string.no_promotion_description_available);
                    if (code != null) {
                        AssociatedPromotion associatedPromotion = null;
                        if (code.promotions != null && code.promotions.size() > 0) {
                            associatedPromotion = code.promotions.get(0);
                        }
                        if (associatedPromotion != null) {
                            description = associatedPromotion.description;
                        }
                    }
                    String title = getString(R.string.title_promotion);
                    showMessage(title, description);
                }
                break;
            case R.id.btn_promotion:
                // An empty field only shows a toast; otherwise the code is posted as promoCode for
                // the current cart.
                if (promotionInput.getText().length() > 0) {
                    String couponCode = promotionInput.getText().toString();
                    ((HomeActivity) getActivity()).showLoading(getString(R.string.pleasewait));
                    String assignUrl = "https://www.shop.example/wcs/resources/store/10001/cart/@self/assigned_promotion_code";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("promoCode", couponCode);
                        jsonObject.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AuthHeadersRequest jsonObjReq = new AuthHeadersRequest(this,
                            Request.Method.POST, assignUrl, jsonObject, new PromotionAppliedListener(this), new CartErrorListener(this));
                    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                    AppController.getInstance().addToRequestQueue(jsonObjReq, "SHOP_APP");
                } else {
                    showToast(getResources().getString(R.string.empty_field_promotion));
                }
                break;
            case R.id.img_card_list_item_imageitem:
            case R.id.txt_cart_list_item_title:
            case R.id.txt_cart_list_item_sku:
                if (v.getTag() != null) {
                    int productPosition = (Integer) v.getTag();
                    // The parent product id, unique id and quantity of the tapped row open its
                    // product page.
                    String parentCatEntryID = cartItems.get(productPosition).parentProductId;
                    String productUniqueID = cartItems.get(productPosition).uniqueId;
                    String productQuantity = cartItems.get(productPosition).quantity;
                    if (isAdded()) {
                        ((AccountActivity) getActivity()).replaceFragment(new ProductDetailFragment(parentCatEntryID, productUniqueID, productQuantity), true);
                    }
                }
                break;
            case R.id.txt_cart_list_item_remove:
                if (v.getTag() != null) {
                    int productPosition = (Integer) v.getTag();
                    // Remove is a quantity update to "0", which takes the delete path.
                    updateOrderItemQuantity(cartItems.get(productPosition).orderItemId, "0");
                }
                break;
            case R.id.txt_add_to_wish_list:
            case R.id.layout_add_to_wish_list:
                if (!getAppController().isLoggedIn()) {
                    showToast(R.string.not_logged_in_wish_list);
                    return;
                } else {
                    if (v.getTag() != null) {
                        int productPosition = (Integer) v.getTag();
                        // The pending fields must be set before the delete call, because its
                        // success handler reads them.
                        pendingWishListItemId = cartItems.get(productPosition).productId;
                        pendingWishListMove = true;
                        updateOrderItemQuantity(cartItems.get(productPosition).orderItemId, "0");
                    }
                }
                break;
            case R.id.linearQuantity:
                if (v.getTag() != null) {
                    int productPosition = (Integer) v.getTag();

                    String orderItemId = cartItems.get(productPosition).orderItemId;

                    int checkedPosition = 0;
                    try {
                        // The dialog's preselected index is the current quantity minus one: "3.0"
                        // selects "3". A value that does not parse keeps index 0.
                        checkedPosition = ((int) Double.parseDouble(cartItems.get(productPosition).quantity)) - 1;
                    } catch (Exception ex) {
                    }
                    // Offers fixed quantities from 1 to 10; the choice goes to a listener built
                    // with this order item's id.
                    CharSequence[] items = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
                    builder.setTitle("Select A Quantity").setSingleChoiceItems(items, checkedPosition, new ChoiceClickListener(this, orderItemId)).show();
                }
                break;
        }
        hideKeyboard();
    }
}
