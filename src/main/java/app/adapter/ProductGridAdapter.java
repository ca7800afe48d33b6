/*
 * Binds a list of Product records to RecyclerView rows. Each row holds both a grid layout and a
 * list layout, and layoutMode decides which one is visible. Every bind fills the images, ribbons,
 * prices and the gift, bundle and promotion indicators. Taps on a row or on its wishlist icon go
 * through the shared static clickListener, whose fragment supplies the product list and the
 * hosting activity. Promotion status is fetched once per product by loadPromotion and cached in
 * Product.promotionState, and the indicator's tag ties a late response to the product it was made
 * for. Image sizes come from the display width of the Activity passed as context.
 */
package app.adapter;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.landing.CountDownTextView;
import com.ellato.wcsandroid.utils.AppController;

import app.util.OrderStatusHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.checkout.ProductDetailFragment;
import app.checkout.ProductListFragment;
import app.checkout.ProductListFragment.ProductClickHandler;
import app.checkout.WishlistsFragment;

import app.model.Product;

public class ProductGridAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate ribbons, read resources, load images and measure the display.
     * fitImageToThird and showPromoIndicator cast it to Activity, and onBindViewHolder casts its
     * application context to AppController.
     */
    public Context context;
    /**
     * Backs getItemCount and onBindViewHolder. Clicks read the handler fragment's products list
     * instead, so both lists must hold the same items in the same order for a tap to open the
     * product that was drawn.
     */
    public List<Product> products;
    /**
     * Static, so it is shared by every adapter instance and the last value assigned wins. onClick
     * casts it to ProductClickHandler, so any other implementation fails there.
     */
    public static ItemActionListener clickListener;
    // 0 and 2 show the grid layout, any other value the list layout
    public int layoutMode = 2;

    /**
     * Empty marker type. The only thing this adapter does with an instance is the cast in onClick.
     */
    public interface ItemActionListener {

    }

    public ProductGridAdapter(List<Product> products, Context context) {
        this.products = products;
        this.context = context;
    }

    /**
     * Left empty, so nothing is set up when the adapter is attached.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    /**
     * Every row uses the same layout whatever the viewType. That layout contains both the grid and
     * the list variants, and onBindViewHolder picks which one is visible.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_plp, parent, false);
        return new ProductViewHolder(view);
    }

    /**
     * Keeps references to both layout variants of a row, so onBindViewHolder can switch between
     * them without inflating again. The holder is also the click listener for the whole row and
     * for both wishlist icons.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout gridLayout;
        public ImageView gridImage;
        public ImageView gridPromoImage;
        public ImageView gridWishlistButton;
        public TextView gridName, gridPrice, gridOfferPrice;
        public ProgressBar gridProgress;
        public LinearLayout gridRibbonLayout;
        public ImageView gridCashbackImage, gridGiftImage;
        public ImageView gridBundleImage, gridBankImage;

        public RelativeLayout listLayout;
        public ImageView listImage;
        public ImageView listPromoImage;
        public ImageView listWishlistButton;
        public TextView listName,listDescription, listPrice, listOfferPrice;
        public ProgressBar listProgress;
        public LinearLayout listRibbonLayout;
        public ImageView listCashbackImage, listGiftImage;
        public ImageView listBundleImage, listBankImage;

        public CountDownTextView countDownView;

        /**
         * Looks up every child view once per holder. Both promotion indicators start hidden, so
         * none shows until a promotion state is known.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);

            //for grid view
            gridLayout = (RelativeLayout) itemView.findViewById(R.id.rel_gridview);
            gridImage = (ImageView) itemView.findViewById(R.id.img_griditem_subcat);
            gridPromoImage = (ImageView) itemView.findViewById(R.id.img_promotion);
            gridPromoImage.setVisibility(View.GONE);
            gridWishlistButton = (ImageView) itemView.findViewById(R.id.img_griditem_wishlist);
            gridName = (TextView) itemView.findViewById(R.id.txt_griditem_subcat);
            gridPrice = (TextView) itemView.findViewById(R.id.txt_griditem_subcat_pricedisplay);
            gridOfferPrice = (TextView) itemView.findViewById(R.id.txt_griditem_subcat_priceoffer);
            gridProgress = (ProgressBar) itemView.findViewById(R.id.txt_griditem_subcat_progressbar);
            gridRibbonLayout = (LinearLayout) itemView.findViewById(R.id.layout_ribbon);

            //for list view
            listLayout = (RelativeLayout) itemView.findViewById(R.id.rel_listview);
            listPromoImage = (ImageView) itemView.findViewById(R.id.img_promotion_list);
            listPromoImage.setVisibility(View.GONE);
            listImage = (ImageView) itemView.findViewById(R.id.img_griditem_subcat_list);
            listWishlistButton = (ImageView) itemView.findViewById(R.id.img_griditem_wishlist_list);
            listName = (TextView) itemView.findViewById(R.id.txt_griditem_subcat_list);
            listDescription = (TextView) itemView.findViewById(R.id.txt_griditem_subcat_desc_list);
            listPrice = (TextView) itemView.findViewById(R.id.txt_griditem_subcat_pricedisplay_list);
            listOfferPrice = (TextView) itemView.findViewById(R.id.txt_griditem_subcat_priceoffer_list);
            listProgress = (ProgressBar) itemView.findViewById(R.id.txt_griditem_subcat_progressbar_list);
            listRibbonLayout = (LinearLayout) itemView.findViewById(R.id.layout_ribbon_list);

            //cash back images.
            gridCashbackImage = (ImageView) itemView.findViewById(R.id.img_cashback1);
            listCashbackImage = (ImageView) itemView.findViewById(R.id.img_cashback_gridview);

            // gift images
            gridGiftImage = (ImageView) itemView.findViewById(R.id.img_giftpromotion_gridview);
            listGiftImage = (ImageView) itemView.findViewById(R.id.img_listitem_plp_giftpromotions);

            // The row and both wishlist icons share this listener, and onClick tells them apart by
            // view id.
            itemView.setOnClickListener(this);
            gridWishlistButton.setOnClickListener(this);
            listWishlistButton.setOnClickListener(this);

            //for bundle view
            gridBundleImage = (ImageView) itemView.findViewById(R.id.img_grid_bundle);
            listBundleImage = (ImageView) itemView.findViewById(R.id.img_list_bundle);

            gridBankImage = (ImageView) itemView.findViewById(R.id.img_grid_burgan);
            listBankImage = (ImageView) itemView.findViewById(R.id.img_list_burgan);

            countDownView = (CountDownTextView) itemView.findViewById(R.id.textCountDown);
        }

        /**
         * Turns a tap into navigation, using the row's layout position as an index into the
         * handler fragment's products. When no clickListener has been assigned, the tap is
         * ignored.
         */
        @Override
        public void onClick(View view) {
            // The static field is read when the tap happens, not when the holder is built, so the
            // most recently assigned listener handles taps on every row.
            ItemActionListener listener = ProductGridAdapter.clickListener;
            if (listener != null) {
                int position = getLayoutPosition();
                ProductClickHandler handler = (ProductClickHandler) listener;
                ProductListFragment fragment = handler.fragment;

                // Either wishlist icon, grid or list, leads to the wishlist screen. Any other
                // view, including the row itself, opens the product detail screen.
                if (view.getId() == R.id.img_griditem_wishlist || view.getId() == R.id.img_griditem_wishlist_list) {
                    // The activity returned by getActivity() must be the AppController application's
                    // activity and a HomeActivity, or the casts below throw.
                    if (((AppController) fragment.getActivity().getApplication())
                            .isLoggedIn()) {
                        // show the wishlist fragment
                        ((HomeActivity) fragment.getActivity()).showFragment(new WishlistsFragment(
                                fragment.products.get(position).singleSKUCatalogEntryID, "1"), true);
                    } else {
                        // A user who is not logged in only gets a short toast, and no screen
                        // change happens.
                        Toast.makeText(fragment.getActivity(), R.string.not_logged_in_wish_list, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ((HomeActivity) fragment.getActivity()).showFragment(
                            new ProductDetailFragment(
                                    fragment.products.get(position).productId,
                                    fragment.products.get(position).name),
                            true);
                }
            }
        }
    }

    /**
     * Resets every part of a recycled holder before filling it, because a holder keeps whatever
     * the previous product set. This covers layout visibility, ribbons, countdown, cashback, gift,
     * prices, promotion, bank and bundle icons. Ribbons and the promotion request go only to the
     * visible layout, while names, images and prices are written to both layouts.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductViewHolder productHolder = (ProductViewHolder) holder;

        // After this step exactly one layout is visible. A change to layoutMode reaches a row only
        // when that row is bound again, for example after notifyDataSetChanged.
        if (layoutMode == 0 || layoutMode == 2) {
            productHolder.gridLayout.setVisibility(View.VISIBLE);
            productHolder.listLayout.setVisibility(View.GONE);
        } else {
            productHolder.gridLayout.setVisibility(View.GONE);
            productHolder.listLayout.setVisibility(View.VISIBLE);
        }

        // The cashback and gift icons are loaded into both layouts on every bind, even when the
        // checks below then hide them.
        AppController applicationContext = ((AppController) context.getApplicationContext());
        String imageWebUrl = "https://www.shop.example/wcsstore/STORE/images/m-cashback.png";
        applicationContext.loadImage(context, imageWebUrl, productHolder.gridCashbackImage, null);
        applicationContext.loadImage(context, imageWebUrl, productHolder.listCashbackImage, null);

        imageWebUrl = "https://www.shop.example/wcsstore/STORE/images/m_free.png";
        applicationContext.loadImage(context, imageWebUrl, productHolder.listGiftImage, null);
        applicationContext.loadImage(context, imageWebUrl, productHolder.gridGiftImage, null);

        Product currProduct = products.get(position);
        // imageUrl is joined straight onto the host, so it must be a path that starts with a slash
        // for the URL to be valid.
        String url = "https://www.shop.example" + currProduct.imageUrl;

        ((AppController) context.getApplicationContext()).loadImageDefault(context, url, productHolder.gridImage, productHolder.gridProgress);

        ((AppController) context.getApplicationContext()).loadImageDefault(context, url, productHolder.listImage, productHolder.listProgress);

        // Both product images are squared to a third of the display width, for example 360 by 360
        // px on a 1080 px wide screen.
        fitImageToThird(productHolder.gridImage);
        fitImageToThird(productHolder.listImage);

        // A recycled holder may still be running a countdown from an earlier product. It is
        // stopped and hidden here, and nothing in this adapter shows it again.
        productHolder.countDownView.cancel();
        productHolder.countDownView.setVisibility(View.GONE);
        //region  set ribbon and discount
        productHolder.gridRibbonLayout.removeAllViews();
        // Both ribbon containers are emptied, not just the visible one, so ribbons added for an
        // earlier product or layout mode don't pile up on the row.
        productHolder.listRibbonLayout.removeAllViews();

        // Maps ribbon text keys to background drawable ids. HashMap iteration has no defined
        // order, so when a product has several ribbons their order is not fixed.
        HashMap<String, Integer> ribbons = OrderStatusHelper.getRibbons(products.get(position).attributes);
        if (!ribbons.isEmpty()) {
            for (String key : ribbons.keySet()) {
                Log.i("hA.keySet()",key);
                // Inflated with a null parent, so the ribbon layout's root layout params are not
                // applied and the view takes the container's defaults when it is added.
                View view = LayoutInflater.from(context).inflate(R.layout.list_item_plp_ribbon, null );
                TextView ribbonText = (TextView) view.findViewById(R.id.txtRibbon);
                ribbonText.setText(OrderStatusHelper.formatRibbon(key));
                ribbonText.setBackgroundResource( ribbons.get(key) );

                LinearLayout ribbonLayout;
                // Ribbons go only into the container of the layout that is currently visible.
                if(layoutMode == 0 || layoutMode == 2){
                    ribbonLayout = productHolder.gridRibbonLayout;
                } else {
                    ribbonLayout = productHolder.listRibbonLayout;
                }
                ribbonLayout.addView(view);
            }
        }

        // The savings ribbon and the cashback icons appear only when savingsAmount parses to a
        // positive number. The null and empty checks keep parseDouble from seeing those values,
        // but any other non-numeric text throws out of this method.
        if (products.get(position).savingsAmount != null && !products.get(position).savingsAmount.isEmpty() && Double.parseDouble(products.get(position).savingsAmount) > 0) {
            String disc;
            String displayPriceStr = products.get(position).displayPrice;
            String savingsStr = products.get(position).savingsAmount;
            double displayPrice = Double.parseDouble(displayPriceStr);
            double savings = Double.parseDouble(savingsStr);
            // Equals savings as a percentage of displayPrice. For displayPrice 20 and savings 5,
            // it is 100 - (100 * 15 / 20) = 25, shown as Save 25%. displayPrice gets no null or
            // empty check of its own here, so it must hold a number whenever savingsAmount is
            // positive.
            double percentage = 100.0 - ((100.0 * (displayPrice - savings)) / displayPrice);

            // Math.round on the float rounds halves up, so 12.5 becomes 13.
            disc = "Save " + Math.round((float) (percentage)) + "%";

            View view = LayoutInflater.from(context).inflate(R.layout.list_item_plp_ribbon, null );
            TextView ribbonText = (TextView) view.findViewById(R.id.txtRibbon);
            ribbonText.setText(OrderStatusHelper.formatRibbon(disc));
            ribbonText.setBackgroundResource( R.drawable.ribbon_red_small );

            LinearLayout ribbonLayout;
            if(layoutMode == 0 || layoutMode == 2){
                ribbonLayout = productHolder.gridRibbonLayout;
            } else {
                ribbonLayout = productHolder.listRibbonLayout;
            }
            ribbonLayout.addView(view);

            // show cashback
            productHolder.gridCashbackImage.setVisibility(View.VISIBLE);
            productHolder.listCashbackImage.setVisibility(View.VISIBLE);

        } else {
            // hide cashback
            productHolder.gridCashbackImage.setVisibility(View.GONE);
            productHolder.listCashbackImage.setVisibility(View.GONE);
        }
        //endregion

        //region gift icons

        if (products.get(position).freeGifts == null ||
                products.get(position).freeGifts.isEmpty() ||
                products.get(position).freeGifts.equals("0")) {
            // Reached when freeGifts is null, empty or the text 0. Any other value, numeric or
            // not, shows both gift icons.
            productHolder.listGiftImage.setVisibility(View.GONE);
            productHolder.gridGiftImage.setVisibility(View.GONE);
        } else {
            productHolder.listGiftImage.setVisibility(View.VISIBLE);
            productHolder.gridGiftImage.setVisibility(View.VISIBLE);
        }

        // The name goes to both layouts, while a description view exists only in the list layout.
        String productName = products.get(position).name;
        productHolder.gridName.setText(productName);
        productHolder.listName.setText(productName);

        productHolder.listDescription.setText(products.get(position).description);
        products.get(position).productId.equals("13685");

        Resources resources = context.getResources();

        // The offer price is shown only when it is non-blank and parses. %.3f on a BigDecimal
        // rounds half up to three decimals, so 12.5 is shown as 12.500 after the R.string.Rs text.
        if (products.get(position).offerPrice != null && !(products.get(position).offerPrice.trim()).equals("")) {
            // show the offer price when it can be parsed, else hide it
            try {
                BigDecimal price = new BigDecimal(Double.parseDouble(products.get(position).offerPrice));
                String inputText = String.format(Locale.ENGLISH, "%.3f", price);

                productHolder.gridOfferPrice.setText(resources.getString(R.string.Rs) + " " + inputText);
                productHolder.listOfferPrice.setText(resources.getString(R.string.Rs) + " " + inputText);
                productHolder.gridOfferPrice.setVisibility(View.VISIBLE);
                productHolder.listOfferPrice.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                productHolder.gridOfferPrice.setVisibility(View.GONE);
                productHolder.listOfferPrice.setVisibility(View.GONE);
            }
        } else {
            productHolder.gridOfferPrice.setVisibility(View.GONE);
            productHolder.listOfferPrice.setVisibility(View.GONE);
        }

        // show the promotion indicator
        // promotion state: 0 not fetched yet, 1 promotion available, 2 no promotion
        // The indicators carry the product they are bound to, so a late answer for a product
        // shown earlier in this row is not shown on them.
        productHolder.gridPromoImage.setTag(products.get(position));
        productHolder.listPromoImage.setTag(products.get(position));
        // State 0 starts a request that later writes 1 or 2 back into the product. Only the
        // visible layout's indicator is passed to the request, and loadPromotion hides that
        // indicator until the answer arrives.
        boolean unknownPromotion = (products.get(position).promotionState == 0);
        if (unknownPromotion) {
            if (layoutMode == 0 || layoutMode == 2) {
                loadPromotion(products.get(position).productId, productHolder.gridPromoImage, products.get(position));
            } else {
                loadPromotion(products.get(position).productId, productHolder.listPromoImage, products.get(position));
            }
        } else {
            // For a cached state, 1 shows only the visible layout's indicator, and any other
            // non-zero value hides both indicators.
            boolean isPromotionAvailable = (products.get(position).promotionState == 1);
            if (isPromotionAvailable) {
                if (layoutMode == 0 || layoutMode == 2) {
                    showPromoIndicator(true, productHolder.gridPromoImage);
                } else {
                    showPromoIndicator(true, productHolder.listPromoImage);
                }
            } else {
                showPromoIndicator(false, productHolder.gridPromoImage);
                showPromoIndicator(false, productHolder.listPromoImage);
            }
        }

        // The struck-through old price appears only when displayPrice is non-blank and offerPrice
        // parses to a smaller number. An equal or higher offer price hides it.
        if (products.get(position).displayPrice != null && !(products.get(position).displayPrice.trim().equals(""))) {
            // strike out the old price when the current price is lower, else hide the old price textview.
            boolean isCurrentPriceLessThanOldPrice;

            try {
                // A null or unparsable offerPrice makes parseDouble throw, and the catch turns
                // that into false, which hides the old price. For example, offerPrice 8 and
                // displayPrice 10 give true.
                isCurrentPriceLessThanOldPrice = Double.parseDouble(products.get(position).offerPrice) < Double.parseDouble(products.get(position).displayPrice);
            } catch (Exception e) {
                isCurrentPriceLessThanOldPrice = false;
            }

            if (isCurrentPriceLessThanOldPrice) {
                try {
                    BigDecimal oldPrice = new BigDecimal(Double.parseDouble(products.get(position).displayPrice));
                    String oldPriceStr = String.format(Locale.ENGLISH, "%.3f", oldPrice);

                    productHolder.gridPrice.setText(resources.getString(R.string.Rs) + " " + oldPriceStr);
                    // The strike flag is ORed into the existing paint flags, so the view's other
                    // flags are kept. Every branch that doesn't reach here hides the price view.
                    productHolder.gridPrice.setPaintFlags(productHolder.gridPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    productHolder.gridPrice.setVisibility(View.VISIBLE);

                    productHolder.listPrice.setText(resources.getString(R.string.Rs) + " " + oldPriceStr);
                    productHolder.listPrice.setPaintFlags(productHolder.listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    productHolder.listPrice.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    productHolder.gridPrice.setVisibility(View.GONE);
                    productHolder.listPrice.setVisibility(View.GONE);
                }
            } else {
                productHolder.gridPrice.setVisibility(View.GONE);
                productHolder.listPrice.setVisibility(View.GONE);
            }
        } else {
            productHolder.gridPrice.setVisibility(View.GONE);
            productHolder.listPrice.setVisibility(View.GONE);
        }

        //clearing bank images
        productHolder.listBankImage.setVisibility(View.GONE);
        // Both bank icons are hidden on every bind, and nothing in this adapter makes them
        // visible.
        productHolder.gridBankImage.setVisibility(View.GONE);

        // The bundle icons are shown and loaded only for packages. Both layouts load the same icon
        // URL.
        if (products.get(position).isPackage) {
            productHolder.listBundleImage.setVisibility(View.VISIBLE);
            productHolder.gridBundleImage.setVisibility(View.VISIBLE);

            ((AppController) context.getApplicationContext()).loadImage(context, "https://www.shop.example/wcsstore/STORE/images/partner/Icons/bundle-icon.png", productHolder.listBundleImage, null);
            ((AppController) context.getApplicationContext()).loadImage(context, "https://www.shop.example/wcsstore/STORE/images/partner/Icons/bundle-icon.png", productHolder.gridBundleImage, null);
        } else {
            productHolder.listBundleImage.setVisibility(View.GONE);
            productHolder.gridBundleImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the adapter's own list on every call, so that list must not be null.
        return products.size();
    }

    /**
     * Fetches promotions for one product and records the outcome in product.promotionState: 1 for
     * available, 2 for none. The indicator starts hidden until the response arrives, which shows
     * it only while the indicator is still bound to this product.
     */
    public void loadPromotion(final String productId, final ImageView promoIndicator, final Product product) {
        // Hidden first, so a recycled indicator doesn't keep showing an earlier product's
        // promotion while this request is pending.
        promoIndicator.setVisibility(View.GONE);

        // productId is appended without URL encoding, so it must already be valid in a query
        // string. The request is sent with a 50 s timeout and one retry at the same timeout,
        // queued under the SHOP_APP tag.
        String url = "https://www.shop.example/wcs/resources/store/10001/associated_promotion?q=byProduct&qProductId=" + productId;

        // Generate a JSON request object
        Request<JSONObject> jsObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Starts false, so each of these cases records state 2: a missing or empty
                        // associatedPromotions array, an entry that makes parsing throw, or a scan
                        // that finds no usable description.
                        boolean isPromoAvailable = false;
                        try {
                            // Both calls guard the key. optJSONArray also returns null when the
                            // value is not an array.
                            if (!(response.has("associatedPromotions"))
                                    || (response.optJSONArray("associatedPromotions") == null)) {
                                //There is no promotion.. hide promotion indicator
                            } else {
                                JSONArray promotionsListArray = response.optJSONArray("associatedPromotions");
                                if (promotionsListArray == null || promotionsListArray.length() == 0) {
                                    //There is no promotion.. hide promotion indicator
                                } else {
                                    // Stops at the first promotion that has any non-blank
                                    // description text. A promotion with no description object, or
                                    // whose description object has none of the three keys, ends
                                    // the scan at once and leaves the later entries unchecked.
                                    for (int j = 0; j < promotionsListArray.length(); j++) {
                                        JSONObject promotion = promotionsListArray.getJSONObject(j);
                                        if (!(promotion.has("description"))) {
                                            // No description
                                            break;
                                        }

                                        // getJSONObject throws if description is not an object.
                                        // The catch below logs the error, and the product is then
                                        // recorded as having no promotion.
                                        JSONObject descObj = promotion.getJSONObject("description");
                                        if (!(descObj.has("longDescription")) && !(descObj.has("description")) && !(descObj.has("shortDescription"))) {
                                            // No description
                                            break;
                                        }

                                        // A description counts only when its text is non-blank and
                                        // is not the literal word null, ignoring case.
                                        boolean isLongDescriptionAvailable = descObj.has("longDescription") && descObj.optString("longDescription") != null
                                                && !descObj.optString("longDescription").equalsIgnoreCase("null")
                                                && !descObj.optString("longDescription").trim().equalsIgnoreCase("");

                                        boolean isShortDescriptionAvailable = descObj.has("shortDescription") && descObj.optString("shortDescription") != null
                                                && !descObj.optString("shortDescription").equalsIgnoreCase("null")
                                                && !descObj.optString("shortDescription").trim().equalsIgnoreCase("");

                                        boolean isRegularDescriptionAvailable = descObj.has("description") && descObj.optString("description") != null
                                                && !descObj.optString("description").equalsIgnoreCase("null")
                                                && !descObj.optString("description").trim().equalsIgnoreCase("");

                                        if (isLongDescriptionAvailable || isShortDescriptionAvailable || isRegularDescriptionAvailable) {
                                            isPromoAvailable = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Writing promotionState caches the answer for later binds. The identity
                        // check on the tag keeps the answer off an indicator that has since been
                        // bound to a different product.
                        if (isPromoAvailable) {
                            product.promotionState = 1;
                            if (promoIndicator.getTag() == product) showPromoIndicator(true, promoIndicator);
                        } else {
                            product.promotionState = 2;
                            if (promoIndicator.getTag() == product) showPromoIndicator(false, promoIndicator);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged. promotionState stays 0, so the next bind of this
                        // product sends the request again.
                        Log.d("SHOP_APP", "Exception fetching promotion details (PLP)==" + error.toString());
                    }
                }
        );

        //give timeout of fifty seconds
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));

        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(jsObjRequest, "SHOP_APP");
    }

    /**
     * Squares the image to a third of the current display width, for example 360 px on a 1080 px
     * display. The context must be an Activity for the cast to work, and the image must already
     * have layout params.
     */
    public final void fitImageToThird(ImageView image) {
        android.graphics.Point size = new android.graphics.Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = size.x / 3;
        layoutParams.height = size.x / 3;
        image.setLayoutParams(layoutParams);
    }

    /**
     * Either shows the indicator, sized square to a sixth of the display width (for example 180 px
     * on a 1080 px display), or hides it. Like fitImageToThird, it needs an Activity as context.
     */
    public final void showPromoIndicator(boolean visible, ImageView promoIndicator) {
        if (visible) {
            promoIndicator.setVisibility(View.VISIBLE);
            android.graphics.Point size = new android.graphics.Point();
            ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);
            ViewGroup.LayoutParams layoutParams = promoIndicator.getLayoutParams();
            layoutParams.width = size.x / 6;
            layoutParams.height = size.x / 6;
            promoIndicator.setLayoutParams(layoutParams);
        } else {
            promoIndicator.setVisibility(View.GONE);
        }

    }
}
