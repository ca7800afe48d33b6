/*
 * Shows one catalog entry as a detail page and lets the user pick a variant, check stock, add to
 * cart, save to a wishlist or share. onCreateView binds the views and queues Volley requests for
 * the entry, loyalty points, share link and promotions. loadEntry's listener fills the name,
 * prices, ribbons, images and attribute rows, and turns the SKU list into skuCombinations. Spinner
 * choices in onItemSelected are matched against those combinations to set selectedSkuID and
 * entryId. They then re-request the entry and its availability. checkAvailability feeds
 * setAvailability, whose inStock flag decides whether onClick posts the cart request.
 */
package app.checkout;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ellato.wcsandroid.AdditionalInfoActivity;
import com.ellato.wcsandroid.FullImageActivity;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.landing.CountDownTextView;
import com.ellato.wcsandroid.utils.AppController;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.DisplayHelper;
import app.login.AccountActivity;
import app.util.OrderStatusHelper;
import landing.LandingItem;
import landing.ProductListItemAdapter;
import app.model.CatalogEntry;
import app.model.SkuCombination;
import app.model.VariantOption;
import app.util.StringUtils;

/**
 * One object handles dialog cancel, the selection events of every attribute spinner, and all
 * clicks on the page. onClick tells the clicked views apart by their view id.
 */
@SuppressLint("ValidFragment")
public class ProductDetailFragment extends BaseFragment
        implements DialogInterface.OnCancelListener, AdapterView.OnItemSelectedListener,
        View.OnClickListener {
    /**
     * pdpProductPriceTxt receives the struck-through price and pdpProductPriceOfferTxt the price
     * to pay, as showPrices passes them in that order. The in-stock, out-of-stock and availability
     * texts are toggled only by setAvailability.
     */
    public TextView pdpProductPriceTxt, pdpProductPriceOfferTxt,
            pdpProductSkuTxt, pdpProductAvailabilityTxt, pdpProductDescTxt,
            pdpProductInStockTxt, pdpProductOutOfStockTxt, productCodStatusTxt, promotionDesc, pdpProductNameTxt, loyaltyText;
    /**
     * The starting text is preselectedQty, or "1" when none was given. The text as typed is sent
     * as the quantity in the cart body and passed to the wishlist page.
     */
    public EditText qty;
    /**
     * The cashback, gift, bank and bundle icons get their images from fixed store paths in
     * onCreateView. loadEntry's listener makes the cashback, gift and bundle icons visible when
     * the entry calls for them.
     */
    public ImageView pdpProductImageIv, wishlistButton, cashbackIcon, gift_promotion_icon , img_burgan_logo , img_bundle_logo;
    /**
     * These containers are only ever appended to. attributesContainerLl gets spinner and value
     * rows, additionalInfoRows gets at most four rows from addAttributeRows, and the gift
     * container gets one tile per gift entry.
     */
    public LinearLayout attributesContainerLl, additionalInfoRows, layoutPdpGiftPromotions , layoutPdpBundleItems;
    public Button addtocartBtn, imageViewShareBtn;
    /**
     * pageLayout stays hidden from view creation until the entry response has been processed,
     * whether or not that processing threw.
     */
    public RelativeLayout descriptionLayout, additionalInfoLayout, promotion, pageLayout;
    /**
     * ribbonLayout is emptied by showRibbons, and loadEntry's "Save %" ribbon is appended after
     * that call. attributeImagesLayout holds one tappable thumbnail per angle image.
     */
    public LinearLayout attributeImagesLayout, ribbonLayout;
    public TextView relatedProductsTextView;

    /**
     * Maps an attribute name to its comma-joined values, for example "Cotton,Linen". Descriptive
     * attributes and the defining attributes of a single-SKU entry go in here. A repeated name
     * overwrites the earlier value.
     */
    public HashMap<String, String> attributeHashMap;

    /**
     * Holds one entry per SKU. The key joins that SKU's attribute values with "_" in response
     * order, for example "Red_XL", and uniqueId is the SKU's id.
     */
    public ArrayList<SkuCombination> skuCombinations;
    public Point displaySize;
    /**
     * spinnerOptions holds every attribute value of every SKU, and is used only to restore a
     * preselected SKU's spinner positions. selectedOptions holds at most one choice per attribute
     * name, in the order the attributes were first chosen.
     */
    public ArrayList<VariantOption> spinnerOptions, selectedOptions;
    /**
     * selectedSkuID is the SKU sent in the cart body. It is set by the second constructor, by
     * loadEntry from the response, or by a matched spinner combination.
     */
    public String catalogId, selectedSkuID = "";
    public RecyclerView relatedProductsRecycler, relatedProductsBundleRecycler;
    /**
     * Both adapters are the same class. Only isBundleAdapter, set in onCreateView, tells the
     * related list apart from the bundle list.
     */
    public ProductListItemAdapter adapter, bundleAdapter;
    /**
     * rotateToDown turns 0 to 90 degrees in 250 ms and rotateToRight turns back in 200 ms, both
     * around the view's centre. setFillAfter keeps the end angle after the animation finishes.
     */
    public RotateAnimation rotateToDown, rotateToRight;//Down and Right rotation animations
    /**
     * relatedProducts grows through populateRelatedItems and bundleProducts through
     * loadBundleItems. Neither list is cleared in this class apart from being recreated in
     * onCreateView.
     */
    public ArrayList<LandingItem> relatedProducts, bundleProducts;
    public ProgressBar progressBar;
    /**
     * An empty string means no quantity was chosen beforehand, and the quantity field then falls
     * back to "1".
     */
    public String preselectedQty = "";
    /**
     * When true, loadEntry keeps the given selectedSkuID instead of taking one from the response,
     * and onItemSelected moves each spinner to that SKU's value.
     */
    public boolean preselectedSku = false;
    public boolean isLoading;

    /**
     * sectionName is accepted but not stored. The values are kept in the arguments too, from which
     * onCreate reads them when the system recreates the page with the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public ProductDetailFragment(String catalogEntryId, String sectionName) {
        this.catalogId = catalogEntryId;
        setArguments(new Bundle());
        getArguments().putString("catalogId", catalogEntryId);
    }

    /**
     * Opens the page with a SKU and quantity already chosen. All three values are also written to
     * the arguments, so onCreate can restore them after the system recreates the fragment.
     */
    @SuppressLint("ValidFragment")
    public ProductDetailFragment(String catalogEntryId, String skuId, String qty) {
        this.catalogId = catalogEntryId;
        this.preselectedQty = qty;
        this.selectedSkuID = skuId;
        this.preselectedSku = true;
        setArguments(new Bundle());
        getArguments().putString("catalogId", catalogEntryId);
        getArguments().putString("selectedSkuID", skuId);
        getArguments().putString("preselectedQty", qty);
    }

    /**
     * The system uses this constructor when it recreates the fragment. catalogId then stays null,
     * which is what makes onCreate read the arguments.
     */
    public ProductDetailFragment() {
    }

    /**
     * The two lists are filled in parallel from the entry's attachments, full images in one and
     * thumbnails in the other. showThumbnails pairs them by index, so they must have equal,
     * non-zero sizes.
     */
    public ArrayList<String> thumbnails = new ArrayList<>();
    public ArrayList<String> fullImgs = new ArrayList<>();
    /**
     * Counts defining attributes that were turned into spinners. The counter is not reset between
     * entry responses.
     */
    public int definingCount = 0;
    /**
     * Starts as the entry's fullImage path on the store host. It is replaced by the first angle
     * image in showThumbnails and by the tapped thumbnail's full image, and FullImageActivity
     * receives it as the selected image.
     */
    public String imageUrl;

    /**
     * Replaced by parseAttributes(product) for each entry. showRibbons reads only its DESC_ keys.
     */
    public HashMap<String, String> ribbonsMap = new HashMap<String, String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the parent layout
        View rootView = inflater.inflate(R.layout.fragment_pdp, container, false);
        setSubtitle("");
        relatedProductsRecycler = (RecyclerView) rootView.findViewById(R.id.relatedProductList);
        relatedProductsBundleRecycler = (RecyclerView) rootView.findViewById(R.id.bundleProductList);
        // The countdown view in this shared layout is not used on this page.
        CountDownTextView countDownTextView = (CountDownTextView) rootView.findViewById(R.id.countDownTextView);
        countDownTextView.setVisibility(View.GONE);
        // Both product strips scroll sideways, one row each.
        relatedProductsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        relatedProductsBundleRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        attributeImagesLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_attaibute_images);
        ribbonLayout = (LinearLayout) rootView.findViewById(R.id.layout_ribbon);
        relatedProductsTextView = (TextView) rootView.findViewById(R.id.text_view_related_products);
        layoutPdpGiftPromotions = (LinearLayout) rootView.findViewById(R.id.linear_fragment_pdp_giftpromotions);
        layoutPdpBundleItems = (LinearLayout) rootView.findViewById(R.id.linear_fragment_pdp_bundle_items);
        wishlistButton = (ImageView) rootView.findViewById(R.id.btn_fragment_productview_addtowishlist);
        imageViewShareBtn = (Button) rootView.findViewById(R.id.image_view_share);
        cashbackIcon = (ImageView) rootView.findViewById(R.id.Promotion);
        gift_promotion_icon = (ImageView) rootView.findViewById(R.id.btn_fragment_productview_giftpromotions);
        img_burgan_logo = (ImageView) rootView.findViewById(R.id.img_burgan);
        img_bundle_logo = (ImageView) rootView.findViewById(R.id.img_bundle);

        ((AppController) getActivity().getApplicationContext()).loadImage(getActivity(), "https://www.shop.example/wcsstore/STORE/images/store-m-cashback.png", cashbackIcon,null);
        ((AppController) getActivity().getApplicationContext()).loadImage(getActivity(), "https://www.shop.example/wcsstore/STORE/images/store_m_free.png", gift_promotion_icon,null);
        ((AppController) getActivity().getApplicationContext()).loadImage(getActivity(), "https://www.shop.example/wcsstore/STORE/images/burganBank/Icons/burgan_checkout_icon.png", img_burgan_logo,null);
        ((AppController) getActivity().getApplicationContext()).loadImage(getActivity(), "https://www.shop.example/wcsstore/STORE/images/burganBank/Icons/bundle-icon.png", img_bundle_logo,null);

        // Fresh collections are created each time the view is built. A fragment returning from the
        // back stack therefore starts with empty option and combination lists before loadEntry
        // refills them.
        attributeHashMap = new HashMap<String, String>();
        spinnerOptions = new ArrayList<>();
        selectedOptions = new ArrayList<>();
        skuCombinations = new ArrayList<>();
        relatedProducts = new ArrayList<>();
        bundleProducts = new ArrayList<>();
        // displaySize drives the main image size (80% of the width) and the thumbnail and gift
        // tile sizes, and it is passed to both adapters.
        displaySize = DisplayHelper.getInstance(getActivity()).getDisplaySize();
        adapter = new ProductListItemAdapter(getActivity(), this, displaySize);
        bundleAdapter = new ProductListItemAdapter(getActivity(), this, displaySize);
        // The two adapters are otherwise identical. This flag is the only thing that marks the
        // second one as listing bundle components.
        adapter.isBundleAdapter = false;
        bundleAdapter.isBundleAdapter = true;
        relatedProductsRecycler.setAdapter(adapter);
        relatedProductsBundleRecycler.setAdapter(bundleAdapter);
        descriptionLayout = (RelativeLayout) rootView.findViewById(R.id.relative_fragment_productdetail_description);
        additionalInfoLayout = (RelativeLayout) rootView.findViewById(R.id.relative_fragment_additional_info);
        promotion = (RelativeLayout) rootView.findViewById(R.id.relative_fragment_promotion);
        additionalInfoRows = (LinearLayout) rootView.findViewById(R.id.view_fragment_additionalinfo);
        pageLayout = (RelativeLayout) rootView.findViewById(R.id.layout_pdp_parent);
        // Hidden until loadEntry's listener has populated the page, so half-filled views are never
        // shown.
        pageLayout.setVisibility(View.GONE);
        attributesContainerLl = (LinearLayout) rootView.findViewById(R.id.addattributesviews);
        addtocartBtn = (Button) rootView.findViewById(R.id.btn_fragment_productview_addtocart);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        qty = (EditText) rootView.findViewById(R.id.et_fragment_productview_quantity);
        // A preselected quantity from the second constructor or the restored arguments wins over
        // the default of 1.
        qty.setText(preselectedQty.isEmpty() ? "1" : preselectedQty);
        pdpProductPriceTxt = (TextView) rootView.findViewById(R.id.txt_fragment_productview_price);
        pdpProductPriceOfferTxt = (TextView) rootView.findViewById(R.id.txt_fragment_productview_price_offer);
        pdpProductSkuTxt = (TextView) rootView.findViewById(R.id.txt_fragment_productview_sku);
        pdpProductAvailabilityTxt = (TextView) rootView.findViewById(R.id.txt_fragment_productview_availibility);
        pdpProductDescTxt = (TextView) rootView.findViewById(R.id.relative_fragment_productdetail_description_longdesc_2lines);
        pdpProductInStockTxt = (TextView) rootView.findViewById(R.id.txt_fragment_productview_in_stock);
        pdpProductOutOfStockTxt = (TextView) rootView.findViewById(R.id.txt_fragment_productview_out_stock);
        productCodStatusTxt = (TextView) rootView.findViewById(R.id.txt_fragment_pdp_cod);
        promotionDesc = (TextView) rootView.findViewById(R.id.promotion_desc);
        pdpProductNameTxt = (TextView) rootView.findViewById(R.id.txt_fragment_productview_name);
        loyaltyText = (TextView) rootView.findViewById(R.id.txt_loyality_point);

        pdpProductImageIv = (ImageView) rootView.findViewById(R.id.img_fragment_productview_productimage);
        //Initializing listeners
        pdpProductImageIv.setOnClickListener(this);
        addtocartBtn.setOnClickListener(this);
        descriptionLayout.setOnClickListener(this);
        additionalInfoLayout.setOnClickListener(this);
        wishlistButton.setOnClickListener(this);
        imageViewShareBtn.setOnClickListener(this);
        //Initializing the animations for rotating arrows
        rotateToDown = new RotateAnimation(0, 90,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The linear interpolator keeps the rotation speed even. setFillAfter leaves the arrow at
        // 90 degrees after rotateToDown instead of snapping back.
        rotateToDown.setInterpolator(new LinearInterpolator());
        rotateToDown.setDuration(250);
        rotateToDown.setFillAfter(true);
        rotateToRight = new RotateAnimation(90, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateToRight.setInterpolator(new LinearInterpolator());
        rotateToRight.setDuration(200);
        rotateToRight.setFillAfter(true);

        // Requests are only sent while isAdded() holds and getActivity() is non-null. Otherwise the layout is
        // returned with the parent still hidden.
        if (isAdded() && getActivity() != null) {
            //Load Product Information using the catalogId
            loadEntry(catalogId, false);

            // The loyalty request is keyed by the catalog entry, not the selected SKU, so it is
            // not repeated when a variant is chosen.
            String loyaltyUrl = "https://www.shop.example/wcs/resources/store/10001/loyaltyPoints/getLoyaltyPoints?catentryId=" + catalogId;

            JsonObjectRequest loyaltyRequest = new JsonObjectRequest(Request.Method.GET, loyaltyUrl, null,
                    new LoyaltyPointsListener(this), new LoyaltyErrorListener(this));

            // Disabling the Volley cache makes every opening of the page fetch the points again.
            loyaltyRequest.setShouldCache(false);

            // The first attempt may wait 50000 ms. Volley's default retry count and backoff
            // multiplier then apply, and the same policy is used for every request in this class.
            loyaltyRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Every request here goes through the shared application queue with the "STORE_APP"
            // argument.
            AppController.getInstance().addToRequestQueue(loyaltyRequest, "STORE_APP");

            // A cached share response for this catalogId avoids the network request. On a miss,
            // ShareUrlResponseListener receives the response along with catalogId.
            JSONObject cachedShareResponse = getAppController().shareUrlCache.get(catalogId);
            if (cachedShareResponse != null) {
                parseShareUrl(cachedShareResponse);
            } else {
                //Fetch the share url using the catalogId
                String shareUrlAddress = "https://www.shop.example/wcs/resources/store/10001/bestShare/getShareUrl?langId=-1&catalogId=10101&productId=" + catalogId + "&storeId=10001";
                JsonObjectRequest shareRequest = new JsonObjectRequest(Request.Method.GET, shareUrlAddress, null,
                        new ShareUrlResponseListener(this, catalogId), new ProductShareErrorListener(this));

                shareRequest.setShouldCache(false);

                shareRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(shareRequest, "STORE_APP");
            }

            // Load Promotion Information
            String url = "https://www.shop.example/wcs/resources/store/10001/associated_promotion?q=byProduct&qCalculationUsageId=-1&profileName=IBM_catalogEntryDetailed&qProductId=" + catalogId;
            // The promotion section is hidden before the request goes out, so only the promotion
            // listeners can show it again.
            promotion.setVisibility(View.GONE);
            JsonObjectRequest promotionRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new PromotionResponseListener(this), new PromotionErrorListener(this));

            // Unlike the other requests here, this one leaves Volley's response caching at its
            // default.
            promotionRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(promotionRequest, "STORE_APP");
        }

        // The layout is returned even when no request was queued. In that case pageLayout stays
        // hidden.
        return rootView;
    }

    /**
     * This always returns true. Returning from the share chooser only clears pendingShare, and the
     * popBackStackImmediate() call is skipped for that one return.
     */
    @Override
    public boolean handleBackPressed() {
        // Returning from the share chooser only clears the pending share
        if (pendingShare) {
            pendingShare = false;
            return true;
        }
        getActivity().getSupportFragmentManager().popBackStackImmediate();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // catalogId is null only after the no-argument constructor. A fragment built with either
        // other constructor already holds its values, so the arguments are not read again.
        if (getArguments() != null && catalogId == null) {
            catalogId = getArguments().getString("catalogId");
            // preselectedSku is rebuilt from whether the key exists, which holds only for
            // fragments made with the second constructor.
            preselectedSku = getArguments().containsKey("selectedSkuID");
            selectedSkuID = getArguments().getString("selectedSkuID", "");
            preselectedQty = getArguments().getString("preselectedQty", "");
        }
        // Removes these icon URLs from Picasso's memory cache so the loads in onCreateView fetch
        // them again. The bundle icon is not in this list.
        Picasso.with(getActivity()).invalidate("https://www.shop.example/wcsstore/STORE/images/store-m-cashback.png");
        Picasso.with(getActivity()).invalidate("https://www.shop.example/wcsstore/STORE/images/store_m_free.png");
        Picasso.with(getActivity()).invalidate("https://www.shop.example/wcsstore/STORE/images/burganBank/Icons/burgan_checkout_icon.png");
        System.gc();
    }


    /**
     * Shows the loading dialog and asks the inventory service about uniqueID. The listener
     * dismisses the dialog and maps the answer to setAvailability: 2 for available, 1 for anything
     * else. Several pending calls can overlap, and the last response to arrive sets inStock.
     */
    public void checkAvailability(String uniqueID) {
        ((HomeActivity) getActivity()).showLoading(getString(R.string.pleasewait));
        String availabilityUrl = "https://www.shop.example/wcs/resources/store/10001/virtualnventory/virtualnventoryavailability?catEntryId=" + uniqueID + "&responseFormat=json&tag=Mobile";
        JsonObjectRequest availabilityRequest = new JsonObjectRequest(Request.Method.GET, availabilityUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The fragment may be detached when the response arrives, and getActivity() is used
                        // right after this check.
                        if (!isAdded())
                            return;
                        ((HomeActivity) getActivity()).dismissLoadingDialog();
                        try {
                            String availability = null;
                            // A top-level Availability field must equal "Available" exactly, with
                            // matching case, to count as in stock.
                            if (response.has("Availability")) {
                                availability = response.getString("Availability");
                                if (availability.equals("Available")) {
                                    setAvailability(2);
                                } else {
                                    setAvailability(1);
                                }
                            }
                            // Each InventoryAvailability entry overrides the one before it, so the
                            // last entry decides. For example, ["available", "unavailable"] ends
                            // as out of stock, with inStock false.
                            if (response.has("InventoryAvailability")) {
                                JSONArray inventoryAvailability = response.getJSONArray("InventoryAvailability");
                                for (int j = 0; j < inventoryAvailability.length(); j++) {
                                    JSONObject inventory = inventoryAvailability.getJSONObject(j);
                                    if (inventory.optString("inventoryStatus").equalsIgnoreCase("available")) {
                                        setAvailability(2);
                                    } else {
                                        setAvailability(1);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse error leaves the stock display as it was before this
                            // response.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The detached check comes first because getActivity() is cast and used right
                // after it.
                if (!isAdded())
                    return;
                ((HomeActivity) getActivity()).dismissLoadingDialog();
                Log.d("STORE_APP", "Exception check availability(PDP)==" + error.toString());
            }
        });
        availabilityRequest.setShouldCache(false);
        availabilityRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(availabilityRequest, "STORE_APP");
    }

    /**
     * Works in one of two modes. With isGift, each returned entry becomes a tile in the gift strip
     * and no loading dialog is shown. Otherwise the response populates the whole page. Both modes
     * dismiss the loading dialog at the end of the listener.
     */
    public void loadEntry(final String catalogId, final boolean isGift) {

        if (!isGift)
            ((HomeActivity) getActivity()).showLoading(getString(R.string.pleasewait));

        // The same URL builder serves the page entry, gift entries, matched SKUs and related
        // entries.
        String url = OrderStatusHelper.buildEntryUrl(catalogId);

        Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A late response after detachment is dropped before any view or activity is
                // touched.
                if (!isAdded())
                    return;
                TextView attributeLabel;
                Spinner attributeSpinner;
                JSONObject displayPromotions, giftEntry;
                // Gift mode only adds tiles. It does not touch prices, stock or the SKU fields.
                if (isGift) {
                    try {
                        if (response.has("results")) {
                            if (response.getJSONObject("results").has("catalogEntryView")) {
                                for (int j = 0; j < response.getJSONObject("results").getJSONArray("catalogEntryView").length(); j++) {
                                    giftEntry = response.getJSONObject("results").getJSONArray("catalogEntryView").getJSONObject(j);

                                    // getString throws when uniqueID or name is missing. Because
                                    // the try surrounds the loop, that also drops all later gift
                                    // entries.
                                    String skuId = giftEntry.getString("uniqueID");
                                    String name = giftEntry.getString("name");
                                    // fullImage is preferred, then thumbnail. With neither, the
                                    // tile is loaded from the bare host path.
                                    String image = "";
                                    if (giftEntry.has("fullImage"))
                                        image = giftEntry.getString("fullImage");
                                    else if (giftEntry.has("thumbnail"))
                                        image = giftEntry.getString("thumbnail");

                                    addGiftPromotion(skuId, name, image);
                                }
                            }
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                } else {
                    // The labelled block lets the results check jump past all population straight
                    // to showing the page.
                    showDetails:
                    {
                        /* PREPARING PROMOTIONS & OFFERS*/
                        try {

                            // Related products are requested first, so they load even if later
                            // parsing of this response throws.
                            loadMerchandiseSpot(response);

                            // getJSONObject throws when displayPromotion is missing. The catch
                            // below then skips every field, yet the page is still made visible.
                            displayPromotions = response.getJSONObject("displayPromotion");
                            JSONObject results = response.getJSONObject("results");
                            if (results == null)
                                break showDetails;

                            if (isAdded() && getActivity() != null) {
                                // Each catalogEntryView item writes to the same text views, so
                                // with several items the last one's text remains, while rows and
                                // ribbons accumulate.
                                JSONArray entries = results.getJSONArray("catalogEntryView");
                                for (int j = 0; j < entries.length(); j++) {
                                    JSONObject product = entries.optJSONObject(j);
                                    String catalogEntryTypeCode = product.optString("catalogEntryTypeCode");
                                    boolean isBundle = false;
                                    // A PackageBean entry is a bundle. It shows the bundle icon
                                    // and lists its components through loadBundleItems.
                                    if (catalogEntryTypeCode != null && catalogEntryTypeCode.equals("PackageBean")) {
                                        isBundle = true;
                                        img_bundle_logo.setVisibility(View.VISIBLE);
                                        JSONArray components = product.optJSONArray("components");
                                        loadBundleItems(components);
                                    }
                                    // hasSingleSKU decides whether defining attributes become
                                    // selectable spinners or fixed heading and value rows.
                                    boolean hasSingleSKU = product.optBoolean("hasSingleSKU");
                                    if (product.has("singleSKUCatalogEntryID")) {
                                        // A single-SKU id takes precedence. Otherwise a preselected
                                        // SKU stays, else the SKU at the same index j as this
                                        // catalogEntryView entry is used. Both entryId (needed by
                                        // the wishlist) and selectedSkuID (used for add to cart)
                                        // are set.
                                        entryId = selectedSkuID = product.optString("singleSKUCatalogEntryID");
                                    } else if (product.has("sKUs")) {
                                        entryId = selectedSkuID = preselectedSku ? selectedSkuID : product.optJSONArray("sKUs").optJSONObject(j).getString("uniqueID");
                                    }

                                    wishlistButton.setVisibility(View.VISIBLE);
                                    pdpProductNameTxt.setText(product.optString("name"));

                                    // The long description is shown as rendered HTML. The raw
                                    // markup is kept as the layout's tag for
                                    // AdditionalInfoActivity.
                                    pdpProductDescTxt.setText(Html.fromHtml(product.optString("longDescription")), TextView.BufferType.SPANNABLE);

                                    descriptionLayout.setTag(product.optString("longDescription"));
                                    pdpProductSkuTxt.setText(product.optString("partNumber"));

                                    // The CashBack amount is stored before showPrices runs,
                                    // because showPrices subtracts it from the price when it is
                                    // non-zero.
                                    cashBack = displayPromotions.getDouble("CashBack");
                                    // A gift promotion value of "0" or empty means no gift.
                                    // GiftPromotionOther is preferred when present, and its ids
                                    // may be "~"-separated.
                                    if (displayPromotions.has("GiftPromotion") && !displayPromotions.getString("GiftPromotion").equals("0") && !displayPromotions.getString("GiftPromotion").isEmpty()) {
                                        gift_promotion_icon.setVisibility(View.VISIBLE);
                                        String promo = displayPromotions.has("GiftPromotionOther") ? displayPromotions.getString("GiftPromotionOther") : displayPromotions.getString("GiftPromotion") ;
                                        loadGiftPromotions(promo, true);
                                    }

                                    // Entries without variants and bundles are first shown out of
                                    // stock. The availability request is asynchronous, so its
                                    // response always arrives after setAvailability(1) and can
                                    // switch the page to in stock.
                                    if (product.has("numberOfSKUs") && Integer.parseInt(product.optString("numberOfSKUs")) < 1) {
                                        checkAvailability(selectedSkuID);
                                        setAvailability(1);
                                    } else if (isBundle) {
                                        setAvailability(1);
                                        checkAvailability(selectedSkuID);
                                    }

                                    // Besides filling the price views, showPrices sets price,
                                    // displayPrice, finalPrice and cashBack, which the ribbon
                                    // below reads.
                                    showPrices(product.optJSONArray("price"), pdpProductPriceTxt, pdpProductPriceOfferTxt);

                                    //size the product image from the display width
                                    ViewGroup.LayoutParams layoutParams = pdpProductImageIv.getLayoutParams();
                                    // The image is sized as a square at 80% of the display width.
                                    // For example, 1080 px gives 8640 / 10 = 864 px per side.
                                    int newWidth = displaySize.x * 8;
                                    layoutParams.height = newWidth / 10;
                                    layoutParams.width = newWidth / 10;
                                    pdpProductImageIv.setLayoutParams(layoutParams);

                                    // fullImage is a path relative to the store host, so the host
                                    // is prefixed.
                                    imageUrl = "https://www.shop.example" + product.optString("fullImage");

                                    ribbonsMap = parseAttributes(product);
                                    showRibbons();

                                    //pick the thumbnail list from JSON
                                    thumbnails.clear();
                                    // Clearing both lists keeps images from a previous response
                                    // from pairing with this one's.
                                    fullImgs.clear();
                                    // cashBack is non-zero here either from the displayPromotion
                                    // amount or because showPrices found the offer below the
                                    // display price. For example, price 10 and finalPrice 8 give
                                    // round(100 - 80) = 20, shown as "Save 20%". This ribbon is
                                    // added after showRibbons, so it survives that call's
                                    // removeAllViews.
                                    if (cashBack != 0.0) {
                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_pdp_ribbon,
                                                null);
                                        TextView textView = (TextView) view.findViewById(R.id.txtRibbon);
                                        String percentage = Integer.toString(Math.round((float) (100 - ((finalPrice * 100) / price))));
                                        textView.setText("Save " + percentage + "%");
                                        textView.setBackgroundResource(R.drawable.ribbon_red_small);
                                        ribbonLayout.addView(view);
                                        cashbackIcon.setVisibility(View.VISIBLE);
                                    }
                                    // Only attachments with the angle full-image or angle
                                    // thumbnail usage are kept. Their asset paths are later
                                    // prefixed with the store's wcsstore path.
                                    if (product.has("attachments")) {
                                        JSONArray attachments = product.optJSONArray("attachments");
                                        for (int i = 0; i < attachments.length(); i++) {
                                            if (attachments.optJSONObject(i).optString("usage").equalsIgnoreCase("ANGLEIMAGES_FULLIMAGE")) {
                                                fullImgs.add(attachments.optJSONObject(i).optString("attachmentAssetPath"));
                                            } else if (attachments.optJSONObject(i).optString("usage").equalsIgnoreCase("ANGLEIMAGES_THUMBNAIL")) {
                                                thumbnails.add(attachments.optJSONObject(i).optString("attachmentAssetPath"));
                                            }
                                        }
                                    }

                                    // showThumbnails may replace imageUrl with the first angle
                                    // image before the main image load below uses it.
                                    showThumbnails();

                                    //added the load image function by using AppController
                                    getAppController().loadImageDefault(getActivity(), imageUrl
                                            , pdpProductImageIv, progressBar);

                                    // An entry with no attributes array skips every attribute row,
                                    // spinner and map entry.
                                    JSONArray attributes = product.optJSONArray("attributes");
                                    if (attributes != null)
                                        for (int i = 0; i < attributes.length(); i++) {

                                            JSONObject attributeObj = attributes.getJSONObject(i);

                                            // Descriptive values are joined with commas into
                                            // attributeHashMap. The row's value text is set once
                                            // per value, so it ends up holding the last one.
                                            if (attributeObj.optString("usage").equals("Descriptive")) {
                                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_pdp_additionalinfo,
                                                        null);
                                                TextView textViewHeading = (TextView) view.findViewById(R.id.txtAttributeHeading);
                                                TextView textViewValue = (TextView) view.findViewById(R.id.txtAttribute);
                                                textViewHeading.setText(attributeObj.optString("name"));

                                                JSONArray attributeValuesArr = attributeObj.getJSONArray("values");
                                                String values = "";
                                                for (int k = 0; k < attributeValuesArr.length(); k++) {
                                                    JSONObject attributeValueObj = attributeValuesArr.getJSONObject(k);
                                                    textViewValue.setText(attributeValueObj.optString("value"));
                                                    if (values.equals("")) {
                                                        values = attributeValueObj.optString("value");
                                                    } else {
                                                        values = values + "," + attributeValueObj.optString("value");
                                                    }
                                                }
                                                attributeHashMap.put(attributeObj.optString("name"), values);
                                            } else if (attributeObj.optString("usage").equals("Defining") && !hasSingleSKU) {
                                                definingCount++;
                                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.addview_spinners,
                                                        null);
                                                attributeLabel = (TextView) view.findViewById(R.id.txtAttributeHeading);
                                                attributeSpinner = (Spinner) view.findViewById(R.id.spnAttributeSpinner);
                                                JSONArray attributeValuesArr = attributeObj.getJSONArray("values");
                                                ArrayList<String> spinnerValues = new ArrayList<>();
                                                spinnerValues.add("Select A " + attributeObj.optString("name"));
                                                for (int k = 0; k < attributeValuesArr.length(); k++) {
                                                    JSONObject attributeValueObj = attributeValuesArr.getJSONObject(k);
                                                    spinnerValues.add(attributeValueObj.optString("value"));
                                                }
                                                Log.d("STORE_APP", "values size " + spinnerValues.size());
                                                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, spinnerValues);
                                                attributeSpinner.setAdapter(spinnerArrayAdapter);
                                                attributeLabel.setText(attributeObj.optString("name"));
                                                // The tag carries the attribute name, which
                                                // onItemSelected uses as the key in selectedOptions
                                                // and in the preselection match.
                                                attributeSpinner.setTag(attributeLabel.getText().toString());
                                                // Android reports the spinner's initial selection
                                                // through onItemSelected. That first call lands on
                                                // the placeholder, so only the preselected-SKU
                                                // restore does any work.
                                                attributeSpinner.setOnItemSelectedListener(ProductDetailFragment.this);
                                                // A size of 2 means a single real value besides the
                                                // placeholder. The spinner view is then replaced by
                                                // a plain heading and value row before being added.
                                                if (spinnerValues.size() == 2) {
                                                    view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_pdp_additionalinfo,
                                                            null);
                                                    TextView textViewHeading = (TextView) view.findViewById(R.id.txtAttributeHeading);
                                                    TextView textViewValue = (TextView) view.findViewById(R.id.txtAttribute);
                                                    textViewHeading.setText(attributeObj.getString("name"));

                                                    attributeValuesArr = attributeObj.getJSONArray("values");
                                                    String values = "";
                                                    for (int k = 0; k < attributeValuesArr.length(); k++) {
                                                        JSONObject attributeValueObj = attributeValuesArr.getJSONObject(k);
                                                        textViewValue.setText(attributeValueObj.getString("value"));
                                                        if (values.equals("")) {
                                                            values = attributeValueObj.getString("value");
                                                        } else {
                                                            values = values + "," + attributeValueObj.getString("value");
                                                        }
                                                    }
                                                }

                                                attributesContainerLl.addView(view);
                                            } else if (attributeObj.optString("usage").equals("Defining") && hasSingleSKU) {
                                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_pdp_additionalinfo,
                                                        null);
                                                TextView textViewHeading = (TextView) view.findViewById(R.id.txtAttributeHeading);
                                                TextView textViewValue = (TextView) view.findViewById(R.id.txtAttribute);
                                                textViewHeading.setText(attributeObj.optString("name"));

                                                JSONArray attributeValuesArr = attributeObj.getJSONArray("values");
                                                String values = "";
                                                for (int k = 0; k < attributeValuesArr.length(); k++) {
                                                    JSONObject attributeValueObj = attributeValuesArr.getJSONObject(k);
                                                    textViewValue.setText(attributeValueObj.optString("value"));
                                                    if (values.equals("")) {
                                                        values = attributeValueObj.optString("value");
                                                    } else {
                                                        values = values + "," + attributeValueObj.optString("value");
                                                    }
                                                }
                                                attributesContainerLl.addView(view);
                                                attributeHashMap.put(attributeObj.getString("name"), values);
                                            }
                                        }

                                    // Only the SKU in selectedSkuID gets an availability
                                    // request, so its stock decides inStock.
                                    if (product.has("sKUs")) {
                                        // Each SKU becomes one SkuCombination, and each of its
                                        // attribute values also goes into spinnerOptions.
                                        JSONArray skus = product.getJSONArray("sKUs");
                                        for (int i = 0; i < skus.length(); i++)  {
                                            JSONObject sku = skus.getJSONObject(i);
                                            // Only the SKU equal to selectedSkuID triggers an
                                            // availability request here.
                                            if (sku.has("uniqueID") && sku.getString("uniqueID").equals(selectedSkuID)) {
                                                selectedSkuID = sku.getString("uniqueID");
                                                checkAvailability(sku.getString("uniqueID"));
                                            }
                                            JSONArray skuAttributes = sku.optJSONArray("attributes");
                                            String combinationKey = "";
                                            // The key joins the SKU's values in response order. A
                                            // SKU with Color Red and Size XL gets "Red_XL" and
                                            // adds two options to spinnerOptions. A SKU without
                                            // attributes gets the key "".
                                            if (skuAttributes != null && skuAttributes.length() >= 1) {
                                                for (int n = 0; n < skuAttributes.length(); n++) {
                                                    JSONObject attribute = skuAttributes.getJSONObject(n);
                                                    JSONArray values = attribute.getJSONArray("values");
                                                    for (int k = 0; k < values.length(); k++) {
                                                        JSONObject value = values.getJSONObject(k);
                                                        VariantOption option = new VariantOption();
                                                        option.name = attribute.optString("name");
                                                        option.value = value.optString("value");
                                                        option.uniqueId = value.optString("uniqueID");
                                                        if (combinationKey.equals("")) {
                                                            combinationKey = value.optString("value");
                                                        } else {
                                                            combinationKey = combinationKey + "_" + value.optString("value");
                                                        }
                                                        spinnerOptions.add(option);
                                                    }
                                                }
                                            }
                                            SkuCombination skuCombination = new SkuCombination();
                                            skuCombination.key = combinationKey;
                                            skuCombination.uniqueId = sku.optString("uniqueID");
                                            skuCombinations.add(skuCombination);
                                        }
                                        // addAttributeRows runs only when sKUs exist, after
                                        // attributeHashMap has been filled for this entry.
                                        addAttributeRows();
                                    }
                                }
                            }
                        } catch (Exception exp) {
                            // Any exception stops population of this and the remaining entries.
                            // Whatever was filled before it stays on screen.
                            exp.printStackTrace();
                        }
                        /* END OF PREPARING PROMOTIONS & OFFERS*/

                        pageLayout.setVisibility(View.VISIBLE);
                    }
                }
                ((HomeActivity) getActivity()).dismissLoadingDialog();
            }

        };

        // The error path dismisses the dialog and shows the generic server-error text, passing the
        // Volley error to showNetworkError.
        Response.ErrorListener e = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded())
                    return;
                ((HomeActivity) getActivity()).dismissLoadingDialog();
                Log.d("STORE_APP", "Exception fetching product details (PDP)==" + error.toString());
                showNetworkError(error, getActivity().getResources().getString(R.string.error_server_exception500), null);
            }
        };

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, l, e);
        //Set a retry policy if the response is delayed
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Add request to the request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "STORE_APP");
    }

    /**
     * entryId is the id sent to the wishlist. Every spinner selection clears it, and only a
     * matched combination sets it again, so the wishlist shows empty_field until a variant
     * matches.
     */
    public String entryId = "";
    /**
     * inStock is changed only by setAvailability. It stays false until an availability response
     * says available, so add to cart shows the unavailable message until then.
     */
    public boolean inStock = false;

    @Override
    public void onStop() {
        super.onStop();
        // cancelAll(this) drops pending requests whose tag is this fragment. Responses that still
        // arrive are also guarded by the isAdded() checks in the listeners.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //show PRICES
    public double cashBack = 0.0, finalPrice;
    /**
     * After showPrices and a lower offer, price holds the higher display price, finalPrice the
     * amount to pay and cashBack their difference. With a promotion amount and no price gap, price
     * stays the offer and finalPrice is price minus cashBack.
     */
    public double price, displayPrice;


    /*
     Add attribute rows to the additional info section,
      it will load only 4 attributes
   */
    public final void addAttributeRows() {
        // An empty map adds no rows and leaves the section as it was.
        if (attributeHashMap == null || attributeHashMap.size() == 0)
            return;
        int j = 0;
        // HashMap iteration order is unspecified, so which four attributes appear is not fixed.
        Iterator<String> i = attributeHashMap.keySet().iterator();
        while (i.hasNext()) {
            String key = i.next();
            String value = attributeHashMap.get(key);
            // Values longer than 40 characters are cut to their first 40 characters followed by
            // "...".
            if (value.length() > 40)
                value = value.substring(0, 40) + "...";
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_pdp_additionalinfo,
                    null);
            TextView textViewHeading = (TextView) view.findViewById(R.id.txtAttributeHeading);
            TextView textViewValue = (TextView) view.findViewById(R.id.txtAttribute);
            textViewHeading.setText(key);

            textViewValue.setText(value);

            additionalInfoRows.addView(view);

            // j takes the values 0, 1, 2 and 3 on successive rows, so the loop stops after the
            // fourth row is added.
            if (j++ == 3)
                break;
        }
    }

    /**
     * Flag 2 shows in stock and 1 shows out of stock. Any other value changes nothing, including
     * inStock. The cash-on-delivery text is visible in both cases.
     */
    public final void setAvailability(int flag) {
        if (flag == 2) {
            pdpProductAvailabilityTxt.setVisibility(View.VISIBLE);
            pdpProductOutOfStockTxt.setVisibility(View.GONE);
            pdpProductInStockTxt.setVisibility(View.VISIBLE);
            productCodStatusTxt.setVisibility(View.VISIBLE);
            inStock = true;
        } else if (flag == 1) {
            pdpProductAvailabilityTxt.setVisibility(View.GONE);
            pdpProductOutOfStockTxt.setVisibility(View.VISIBLE);
            pdpProductInStockTxt.setVisibility(View.GONE);
            productCodStatusTxt.setVisibility(View.VISIBLE);
            inStock = false;
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only attribute spinners share this id, so other adapter views are ignored.
        if (parent.getId() == R.id.spnAttributeSpinner) {
            String attribute = (String) parent.getTag();
            String attributeSelection = (String) parent.getItemAtPosition(position);
            // Restores a preselected SKU. Options whose uniqueId equals selectedSkuID and whose
            // name matches this spinner move it to that value's position. This runs before the
            // placeholder check, so it also works on the spinner's initial call.
            if (!selectedSkuID.equals("") && preselectedSku) {
                for (int i = 0; i < spinnerOptions.size(); i++) {
                    if (spinnerOptions.get(i).uniqueId.equals(selectedSkuID) && attribute.equals(spinnerOptions.get(i).name)) {
                        for (int j = 0; j < parent.getAdapter().getCount(); j++) {
                            if (parent.getItemAtPosition(j).equals(spinnerOptions.get(i).value)) {
                                parent.setSelection(j);
                            }
                        }
                    }
                }
            }

            // The first item of each spinner is the "Select A ..." placeholder
            if (attributeSelection.equals("Select A " + attribute))
                return;

            // selectedOptions keeps one entry per attribute name. Re-selecting an attribute
            // replaces its entry at the same index, so the join order below stays the order of
            // first selection.
            if (selectedOptions.size() != 0) {
                // If the attribute was chosen before, its entry is replaced at the same index.
                // Otherwise the choice is appended.
                boolean isUpdate = false;
                int index = 0;
                for (int i = 0; i < selectedOptions.size(); i++) {
                    if (selectedOptions.get(i).name.equals(attribute)) {
                        isUpdate = true;
                        index = i;
                        break;
                    }
                }
                if (isUpdate) {
                    selectedOptions.remove(index);
                    VariantOption option = new VariantOption();
                    option.value = attributeSelection;
                    option.name = attribute;
                    selectedOptions.add(index, option);
                } else {
                    VariantOption option = new VariantOption();
                    option.value = attributeSelection;
                    option.name = attribute;
                    selectedOptions.add(option);
                }
            } else {
                VariantOption option = new VariantOption();
                option.value = attributeSelection;
                option.name = attribute;
                selectedOptions.add(option);
            }

            //make a combination of sku
            ArrayList<VariantOption> selection = selectedOptions;
            // Clearing entryId first means a selection with no matching SKU leaves the wishlist
            // without an id.
            entryId = "";


            // The selections are joined in first-choice order. Choosing Size XL and then Color Red
            // gives "XL_Red".
            String combinationKey = "";
            for (int i = 0; i < selection.size(); i++) {
                if (combinationKey.equals("")) {
                    combinationKey = selection.get(i).value;
                } else {
                    combinationKey = combinationKey + "_" + selection.get(i).value;
                }
            }
            // A SKU matches when every "_" part of its key occurs inside combinationKey,
            // regardless of order. So "Red_XL" matches "XL_Red". Each match sends its own
            // requests, and the last match sets selectedSkuID.
            for (int i = 0; i < skuCombinations.size(); i++) {
                boolean matches = false;
                String[] optionArray = skuCombinations.get(i).key.split("_");
                for (int j = 0; j < optionArray.length; j++) {
                    if (combinationKey.contains(optionArray[j]))
                        matches = true;
                    else {
                        matches = false;
                        break;
                    }
                }
                if (matches) {
                    // The matched combination's SKU is shown, and it is the one added to the cart
                    entryId = selectedSkuID = skuCombinations.get(i).uniqueId;
                    // Re-fetches the matched SKU's details. ProductDetailsResponseListener and
                    // ProductDetailsErrorListener receive this fragment.
                    String url = OrderStatusHelper.buildEntryUrl(entryId);
                    JsonObjectRequest skuRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                            new ProductDetailsResponseListener(this), new ProductDetailsErrorListener(this));
                    skuRequest.setShouldCache(false);
                    skuRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppController.getInstance().addToRequestQueue(skuRequest, "STORE_APP");
                    // A fresh availability check for the matched SKU resets inStock, and with it
                    // whether add to cart is allowed.
                    checkAvailability(entryId);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        // Cases that break set intent, which is started at the end. Cases that return either start
        // their own activity or do nothing more.
        Intent intent = null;
        switch (v.getId()) {
            // Only a SKU shown as in stock can be added. The body holds a single order item for
            // selectedSkuID with the quantity field's value and x_calculateOrder "0".
            case R.id.btn_fragment_productview_addtocart: {
                if (inStock) {
                    String productId = selectedSkuID;
                    ((HomeActivity) getActivity()).showLoading(getString(R.string.pleasewait));
                    JSONObject cartBody = new JSONObject();
                    try {
                        JSONArray orderItems = new JSONArray();
                        JSONObject orderItem = new JSONObject();
                        orderItem.put("productId", productId);
                        // The quantity is sent as the text typed, without being parsed or checked
                        // here.
                        orderItem.put("quantity", qty.getText().toString());
                        orderItem.put("x_calculateOrder", "0");
                        orderItems.put(orderItem);
                        cartBody.put("orderItem", orderItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("STORE_APP", "obj " + cartBody.toString());
                    // The cart POST goes through AuthenticatedRequest with this fragment passed
                    // in. The add-to-cart listeners handle the result.
                    Request<?> cartRequest = new AuthenticatedRequest(this, Request.Method.POST,
                            "https://www.shop.example/wcs/resources/store/10001/cart", cartBody,
                            new AddToCartResponseListener(this), new AddToCartErrorListener(this));
                    cartRequest.setShouldCache(false);
                    cartRequest.setShouldCache(false);
                    cartRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppController.getInstance().addToRequestQueue(cartRequest, "STORE_APP");
                    return;
                }
                // Reached whenever inStock is false, including before any availability response
                // has arrived.
                showMessage(getString(R.string.un_available));
                return;
            }

            case R.id.btn_fragment_productview_addtowishlist: {
                // Only logged-in users can reach the wishlist page. Others see a toast instead.
                if (!((AppController) getActivity().getApplication()).isLoggedIn()) {
                    Toast.makeText(getActivity(), R.string.not_logged_in_wish_list,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Both a variant id and a non-empty quantity are required before the wishlist
                    // page opens.
                    if (!entryId.equals("") && !StringUtils.isEmpty(qty)) {
                        BaseFragment wishListFragment = new WishlistsFragment(entryId, qty.getText().toString());
                        ((HomeActivity) getActivity()).replaceFragment(wishListFragment, true);
                    } else {
                        Toast.makeText(getActivity(), R.string.empty_field,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }

            // Views with this id that use this fragment as their click listener carry a
            // LandingItem tag. Content spots open another detail page, searches and banners open a
            // product list, and any other type does nothing.
            case R.id.cat_img: {

                LandingItem item = (LandingItem) v.getTag();
                if (!item.clickable)
                    return;
                BaseFragment destination;
                if (item.isContentSpot())
                    destination = new ProductDetailFragment(item.catalogId, "Content Spot");

                else if (item.isSearch()) {
                    if (v.getTag().toString().trim().equals(""))
                        return;
                    destination = new ProductListFragment(item.catalogId, "SEARCH");
                } else if (item.isBanner())
                    destination = new ProductListFragment(item.catalogId, null);
                else
                    return;
                ((HomeActivity) getActivity()).replaceFragment(destination, true);
                return;
            }

            case R.id.image_view_share:
                // The share text is the link from parseShareUrl. The subject is the share_subject
                // string followed by " : ".
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareText = shareUrl;

                // This is set before the chooser opens so the next handleBackPressed call
                // knows the user is returning from sharing. shareUrl is still null if the
                // share-URL request has not finished.
                pendingShare = true;
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.share_subject) + " : ");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                intent = Intent.createChooser(shareIntent,
                        getResources().getString(R.string.share_via));
                break;

            case R.id.relative_fragment_productdetail_description:
                // AdditionalInfoActivity receives the long description's raw HTML from the layout
                // tag.
                Intent descriptionIntent = new Intent(getActivity(), AdditionalInfoActivity.class);
                descriptionIntent.putExtra("data", "" + v.getTag());
                startActivity(descriptionIntent);
                return;

            case R.id.img_fragment_productview_productimage:
                // FullImageActivity receives the current image, as both path and selected image,
                // plus every angle full image prefixed with the store's wcsstore path.
                intent = new Intent(getActivity(), FullImageActivity.class);
                intent.putExtra("path", imageUrl);
                String[] imageUrls = new String[fullImgs.size()];
                for (int i = 0; i < fullImgs.size(); i++) {
                    imageUrls[i] = "https://www.shop.example/wcsstore/" + fullImgs.get(i);
                }
                intent.putExtra("imagesPath", imageUrls);
                intent.putExtra("imageSelected", imageUrl);
                break;
            case R.id.relative_fragment_additional_info:
                // The attribute map is passed whole as a Serializable extra with TYPE "INFO".
                intent = new Intent(getActivity(), AdditionalInfoActivity.class);
                intent.putExtra("hashmap", attributeHashMap);
                intent.putExtra("TYPE", "INFO");
                break;
            default:
                return;
        }
        // Only the share chooser, the full image and the additional-info cases reach here, each
        // with its own intent.
        startActivity(intent);
    }
    /**
     * Set when the share chooser opens and cleared by the next back press, which then does not pop
     * the back stack.
     */
    public boolean pendingShare = false;

    /**
     * Parse the share url from the JSONObject
     */
    public final void parseShareUrl(JSONObject response) {
        try {
            // A null response gives the literal "STORE". A response without a url gives an empty
            // string through optString.
            shareUrl = response != null ? response.optString("url") : "STORE";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stays null until a cached or fetched share response has been parsed.
     */
    public String shareUrl = null;

    public final void loadMerchandiseSpot(JSONObject response) {
        // Fetch the merchandise spot ids from JSON response
        try {
            // results1 lists espot names. Related products are requested only when there are at
            // least two, and the last one is used. For example, ["a","b","c"] requests spot "c".
            if (!response.has("results1")) {
                return;
            }
            JSONArray resultSpots = response.getJSONArray("results1");
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < resultSpots.length(); i++) {
                names.add(resultSpots.optString(i));
            }
            if (names.size() > 1) {
                String spotName = names.get(names.size() - 1);

                String url = "https://www.shop.example/wcs/resources/store/10001/espot/MerchandiseAssociationEmspot/category/"
                        + spotName + "?responseFormat=json&catalogId=10001&currency=KWD";
                TextView textView = relatedProductsTextView;
                // The heading and the list share one layout, which the listeners hide on an error.
                LinearLayout relatedProductsLayout = (LinearLayout) relatedProductsTextView.getParent();
                JsonObjectRequest relatedRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                        new RelatedProductsResponseListener(this, textView, relatedProductsLayout), new RelatedProductsErrorListener(this, relatedProductsLayout, textView));
                relatedRequest.setShouldCache(false);
                relatedRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(relatedRequest, "STORE_APP");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries are appended to relatedProducts, which is not cleared first. An empty list hides the
     * heading.
     */
    public static void populateRelatedItems(ProductDetailFragment fragment, ArrayList<CatalogEntry> items, TextView textView) {

        // Each CatalogEntry becomes a clickable LandingItem. Entry promotions are applied from the
        // cache at once, or later when RelatedProductEntryListener receives the entry.
        for (CatalogEntry item : items) {

            LandingItem entry = new LandingItem();
            entry.catalogId = item.id;
            entry.title = item.text;
            // An empty or missing list price leaves listPrice at its default.
            if (item.listPrice != null && !item.listPrice.isEmpty())
                entry.listPrice = Float.parseFloat(item.listPrice);
            entry.targetType = item.type;
            // Without productImageUrl, the path is built from imagePath. Otherwise the host prefix
            // is removed from productImageUrl.
            entry.imageUrl = (item.productImageUrl == null ? "https://www.shop.example/wcsstore/STORE/" + item.imagePath : item.productImageUrl.replace("https://www.shop.example", ""));
            entry.clickable = true;

            // Fetch cashback promotions for items
            if (entry.catalogId != null) {

                JSONObject cachedResponse;

                // A cached entry response applies promotions immediately. Otherwise
                // RelatedProductEntryListener fetches the entry.
                cachedResponse = ((AppController) fragment.getActivity().getApplication()).promotionCache.get(entry.catalogId);

                // A cached entry response is applied straight away, without a network request.
                if (cachedResponse != null) {
                    fragment.applyPromotions(entry, cachedResponse);
                } else {
                    String entryUrl = OrderStatusHelper.buildEntryUrl(entry.catalogId);
                    JsonObjectRequest entryRequest = new JsonObjectRequest(Request.Method.GET, entryUrl, null,
                            new RelatedProductEntryListener(fragment, entry, 0), new EmptyErrorListener(fragment, entry));
                    // Set a retry policy if the response is delayed
                    entryRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Add request to the request queue
                    AppController.getInstance().addToRequestQueue(entryRequest, "STORE_APP");
                }
            }
            // The entry is added before its promotion request returns. applyPromotions later
            // updates this same object and notifies the adapter.
            fragment.relatedProducts.add(entry);
        }

        //Hide the heading if there are no items
        if (items.size() == 0) {
            // Only the heading is hidden. The list keeps any entries added by earlier calls.
            textView.setVisibility(View.GONE);
        } else {
            //Refresh the RecyclerView
            fragment.adapter.setItems(fragment.relatedProducts);
            fragment.adapter.notifyDataSetChanged();
        }
    }

    /**
     * "~" separates several gift entry ids. For example, "101~202" triggers two gift-mode
     * loadEntry calls, while an id without "~" triggers one.
     */
    public final void loadGiftPromotions(String id, boolean isGift) {
        if (id.contains("~")) {
            String ids[] = id.split("~");
            for (int i = 0; i < ids.length ; i++)
                loadEntry(ids[i], isGift);
        } else
            loadEntry(id, isGift);
    }

    /**
     * Builds one gift tile as a square a quarter of the display width. Tapping it opens a new
     * detail page for that catalogId, with the hosting activity cast to AccountActivity.
     */
    public final void addGiftPromotion(final String catalogId, final String title, String image) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.addview_giftpromotions,
                null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        int newWidth = (DisplayHelper.getInstance(getActivity()).getDisplaySize().x) / 4;
        layoutParams.width = newWidth;
        layoutParams.height = newWidth;
        imageView.setLayoutParams(layoutParams);
        //added the load image function by using AppController
        ((AppController) getActivity().getApplicationContext()).loadImageDefault(getActivity(), "https://www.shop.example" + image
                , imageView, null);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseFragment productDetailFragment = new ProductDetailFragment(catalogId, title);
                ((AccountActivity) getActivity()).replaceFragment(productDetailFragment, true);
            }
        });

        layoutPdpGiftPromotions.addView(view);
    }

    /**
     * Shows the bundle strip and adds one non-clickable item per component. A null components
     * array shows the strip and refreshes the adapter with nothing new.
     */
    public final void loadBundleItems(JSONArray components) {
        layoutPdpBundleItems.setVisibility(View.VISIBLE);
        try {
            for (int i = 0; components != null && i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);

                // Pick the catalog id
                LandingItem entry = new LandingItem();
                entry.catalogId = component.optString("uniqueID");
                // Pick the title and truncate the string if necessary
                entry.title = component.optString("name");
                // Titles longer than 22 characters are cut. A 30-character name becomes its first
                // 22 characters plus "...".
                if (entry.title != null && entry.title.length() > 22)
                    entry.title = entry.title.substring(0, 22) + "...";
                // Set the image url
                entry.imageUrl = "https://www.shop.example" + component.optString("thumbnail");
                Log.i("thumbnail", entry.imageUrl);

                entry.clickable = false;

                bundleProducts.add(entry);
            }
            bundleAdapter.setItems(bundleProducts);
            bundleAdapter.notifyDataSetChanged();
        } catch (Exception exp) {
            // A parse error is shown to the user as the exception text in a long toast.
            Toast.makeText(getActivity(), exp.toString(), Toast.LENGTH_LONG).show();
            exp.printStackTrace();
        }
    }

    /**
     * Applies cashback, gift and price data from an entry response to one related-product item.
     * The adapter is refreshed at the end, even after an error.
     */
    public void applyPromotions(LandingItem entry, JSONObject response) {
        String cashback = null;
        String giftPromotion = null;
        try {

            if (response.has("displayPromotion")) {
                JSONObject promotion = response.getJSONObject("displayPromotion");
                if (promotion.has("CashBack"))
                    cashback = promotion.getString("CashBack");
                if (promotion.has("GiftPromotion"))
                    giftPromotion = promotion.getString("GiftPromotion");
            }
            JSONObject results = response.optJSONObject("results");
            if (results == null)
                return;
            JSONArray variants = results.optJSONArray("catalogEntryView");
            Log.i("Jane_Roe", results + "");

            for (int j = 0; variants != null && j < variants.length(); j++) {

                // Stops if the fragment was detached while the response was on its way.
                if (!isAdded())
                    return;

                JSONObject variant = variants.optJSONObject(j);
                String catalogId = variant.getString("uniqueID");

                // Only a positive cashback amount marks the item, and that amount becomes
                // discountAmount.
                if (cashback != null && !cashback.isEmpty()) {
                    Double cashBackAmount = Double.parseDouble(cashback);
                    if (cashBackAmount > 0) {
                        entry.hasCashBack = true;
                        entry.discountAmount = Float.parseFloat(cashback);
                    }
                }

                // Gift values of empty or "0" mean no gift, the same rule used for the page entry.
                if (giftPromotion != null && !giftPromotion.isEmpty() && !giftPromotion.equals("0")) {
                    entry.hasGift = true;
                    Log.i("GiftPromo" , entry.title + " Have " + giftPromotion + "-" + entry.catalogId);
                }


                if (variant.has("price")) {
                    JSONArray prices =  variant.optJSONArray("price");
                    float actualPrice = 0;
                    float retailPrice = 0;

                    // A price with usage "Display" is the retail price, and any other usage counts
                    // as the actual price. The last price of each kind wins.
                    for (int i = 0; i < prices.length(); i++){
                        JSONObject priceObject = prices.optJSONObject(i);
                        if (priceObject.has("usage")) {
                            String usage = priceObject.getString("usage");
                            if (usage != null && usage.equalsIgnoreCase("Display"))
                                retailPrice = (float) priceObject.optDouble("value");
                            else
                                actualPrice = (float) priceObject.optDouble("value");
                        }
                    }

                    // A price gap overrides any cashback amount. For example, retail 12 and actual
                    // 9 give discountAmount 3.
                    if (actualPrice < retailPrice) {
                        entry.hasCashBack = true;
                        entry.discountAmount = retailPrice - actualPrice;
                    }
                    // entry.price holds the retail price and listPrice the actual price. This also
                    // replaces the listPrice parsed from the CatalogEntry.
                    entry.price = retailPrice;
                    entry.listPrice = actualPrice;

                    entry.attributes = parseAttributes(variant);
                }

            }
        } catch (Exception exp) {
        }

        // Runs even when parsing stopped part-way, so partly updated items are redrawn.
        adapter.notifyDataSetChanged();
    }

    /*
    * Prices Display function which shows prices with strike through text
    * */
    public final void showPrices(JSONArray priceArray, TextView displayPriceTV, TextView offerPriceTV) {
        // Both views are hidden first, so a null or unparseable array leaves no stale price on
        // screen.
        displayPriceTV.setVisibility(View.GONE);
        offerPriceTV.setVisibility(View.GONE);
        if (priceArray == null)
            return;
        try {
            String offerPriceText =null , displayPriceText = null;
            for (int i = 0; i < priceArray.length(); i++) {
                JSONObject priceObject = priceArray.optJSONObject(i);
                if (priceObject.has("usage")) {
                    String usage = priceObject.getString("usage");
                    if (usage != null && usage.equalsIgnoreCase("Display"))
                        displayPriceText = priceObject.optString("value");
                    else
                        offerPriceText = priceObject.optString("value");
                }
            }
            // price prefers the non-Display value and displayPrice prefers the Display value. Each
            // falls back to the other when its own is missing.
            price = Double.parseDouble(offerPriceText != null ? offerPriceText : displayPriceText);
            displayPrice = Double.parseDouble(displayPriceText != null ? displayPriceText : offerPriceText);

            // A price array with only one of the "Display" usage and another usage uses that one
            // price for both. With neither, parsing throws, the exception is swallowed and both
            // price views stay hidden.
            if (displayPriceText != null && !displayPriceText.trim().equals("") && offerPriceText != null && !offerPriceText.trim().equals("") && !displayPriceText.equals(offerPriceText)) {
                displayPrice = Double.parseDouble(displayPriceText);

                // The double goes through BigDecimal and is printed with three decimals. For
                // example, 12.5 prints as "12.500".
                BigDecimal displayPriceDecimal = new BigDecimal(displayPrice);
                String displayPriceString = String.format(Locale.ENGLISH, "%.3f", displayPriceDecimal);

                // The display price is struck through only when the offer is lower. Equal or
                // higher offers show a single price.
                if (price < displayPrice) {
                    displayPriceTV.setText("KD " + displayPriceString);
                    displayPriceTV.setVisibility(View.VISIBLE);
                    displayPriceTV.setPaintFlags(displayPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

            }
            String priceStr;
            // With a cashback amount, the struck-through view shows price and the offer view shows
            // price minus cashBack. For example, price 10 and cashBack 1.5 give struck "KD 10.000"
            // and offer "KD 8.500".
            if (cashBack != 0.0) {
                BigDecimal priceDecimal = new BigDecimal(price);
                String priceString = String.format(Locale.ENGLISH, "%.3f", priceDecimal);
                displayPriceTV.setText("KD " + priceString);
                displayPriceTV.setPaintFlags(displayPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                finalPrice = price - cashBack;

                BigDecimal finalPriceDecimal = new BigDecimal(finalPrice);
                String finalPriceString = String.format(Locale.ENGLISH, "%.3f", finalPriceDecimal);

                displayPriceTV.setVisibility(View.VISIBLE);
                priceStr = "KD " + finalPriceString;
            } else {
                BigDecimal priceBigDecimal = new BigDecimal(price);
                String priceString = String.format(Locale.ENGLISH, "%.3f", priceBigDecimal);
                priceStr = "KD " + priceString;

            }
            offerPriceTV.setText(priceStr);
            offerPriceTV.setVisibility(View.VISIBLE);
            // Normalises the fields for the "Save %" ribbon. An offer of 8 against a display price
            // of 10 leaves cashBack 2, finalPrice 8 and price 10.
            if (price < displayPrice) {
                cashBack = displayPrice - price;
                finalPrice = price;
                price = displayPrice;
            }


        } catch (Exception exp) {

        }
    }

    /**
     * Rebuilds the ribbons from ribbonsMap. Each known DESC_ key's value is passed to formatRibbon
     * for the label and gets a fixed colour. Two keys with the same value collapse into one
     * ribbon, whose colour comes from the later put.
     */
    public final void showRibbons() {
        ribbonLayout.removeAllViews();
        if (ribbonsMap.size() == 0)
            return;
        HashMap<String, Integer> ribbons = new HashMap<>();
        if (ribbonsMap != null && ribbonsMap.size() != 0) {
            if (ribbonsMap.containsKey("DESC_BestSeller"))
                ribbons.put(ribbonsMap.get("DESC_BestSeller"), R.drawable.ribbon_green);
            if (ribbonsMap.containsKey("DESC_New"))
                ribbons.put(ribbonsMap.get("DESC_New"), R.drawable.ribbon_blue);
            if (ribbonsMap.containsKey("DESC_DiscountNewArrivals"))
                ribbons.put(ribbonsMap.get("DESC_DiscountNewArrivals"), R.drawable.ribbon_blue);
            if (ribbonsMap.containsKey("DESC_Sale"))
                ribbons.put(ribbonsMap.get("DESC_Sale"), R.drawable.ribbon_red);
            if (ribbonsMap.containsKey("DESC_DiscountSale"))
                ribbons.put(ribbonsMap.get("DESC_DiscountSale"), R.drawable.ribbon_red);
            if (ribbonsMap.containsKey("DESC_Featured"))
                ribbons.put(ribbonsMap.get("DESC_Featured"), R.drawable.ribbon_green);
        }
        if (ribbons.isEmpty()) {
            return;
        }
        for (String id : ribbons.keySet()) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_pdp_ribbon,
                    null);
            TextView txt = (TextView) view.findViewById(R.id.txtRibbon);
            txt.setText(OrderStatusHelper.formatRibbon(id));
            txt.setBackgroundResource(ribbons.get(id));

            ribbonLayout.addView(view);
        }
    }

    public final void showThumbnails() {
        // Thumbnails are shown only when both lists are non-empty and the same length. Otherwise
        // the whole strip is hidden.
        if (thumbnails == null || thumbnails.size() == 0 || fullImgs == null || fullImgs.size() == 0 || thumbnails.size() != fullImgs.size()) {
            attributeImagesLayout.setVisibility(View.GONE);
            return;
        }
        /*
        * This loop for generate thumbnails
        * */
        for (int i = 0; i < thumbnails.size(); i++) {
            if (i == 0) {
                // The first angle image replaces the entry's fullImage as the main image URL.
                this.imageUrl = "https://www.shop.example/wcsstore/" + fullImgs.get(i).trim();
            }
            String thumbnailUrl = thumbnails.get(i).trim();
            final String fullImageUrl = (fullImgs.size() == thumbnails.size()) ? fullImgs.get(i).trim() : thumbnailUrl;

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_pdp_thumbnails,
                    null);

            //Assigning the Reference of ImageView
            ImageView thumbnailView = (ImageView) view.findViewById(R.id.cat_img);
            ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
            // Each thumbnail is a square one fifth of the display width.
            int newWidth = (DisplayHelper.getInstance(getActivity()).getDisplaySize().x) / 5;
            layoutParams.width = newWidth;
            layoutParams.height = newWidth;
            thumbnailView.setLayoutParams(layoutParams);

            // Spaces in the path become %20 first, and any other whitespace, such as tabs or
            // newlines, is then removed.
            String url = thumbnailUrl.replaceAll(" ", "%20");
            url = url.replaceAll("\\s", "");
            getAppController().loadImageDefault(getActivity(), "https://www.shop.example/wcsstore/" + url, thumbnailView, progressBar);

            //set the thumbnail index as tag
            thumbnailView.setTag(i);
            // Tapping a thumbnail loads its paired full image into the main view. It also updates
            // imageUrl, so tapping the main image afterwards opens that same image.
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageUrl = "https://www.shop.example/wcsstore/" + fullImageUrl;
                    getAppController().loadImageDefault(getActivity(), imageUrl
                            , pdpProductImageIv, progressBar);
                }
            });
            thumbnailView.refreshDrawableState();
            thumbnailView.invalidate();
            view.invalidate();
            //adding ImageView dynamically to the linear Layout
            attributeImagesLayout.addView(view);
            attributeImagesLayout.invalidate();
        }
    }

}
