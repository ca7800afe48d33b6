/*
 * Shows a grid or list of catalog products for a search term, a category, or both, with sorting,
 * filtering and sub-category links. loadProducts builds the search URL once, appends the current
 * sort and filter suffixes, and queues a Volley GET with this fragment as both listeners.
 * onResponse resets the shared DisplayHelper lists and parses products and facets, then
 * showResults binds a new ProductGridAdapter. setSortOrder changes orderByParam and reloads; a
 * timeout offers a retry dialog, and other errors show the empty-state text.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ProductGridAdapter;
import app.model.CategoryKey;
import app.model.CatalogGroup;
import app.model.Facet;
import app.model.FilterValue;
import app.model.Product;
import app.listener.ResultsHost;
import app.ui.DisplayHelper;
import app.util.DialogUtils;
import app.util.OrderStatusHelper;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, dialog-cancel and Volley response and error listener, and is handed to
 * FilterFragment as its listener.
 */
@SuppressLint("ValidFragment")
public class ProductListFragment extends BaseFragment implements DialogInterface.OnCancelListener, View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener, ResultsHost {
    /**
     * Products parsed from the latest response; it stays null until a response arrives, and
     * showResults uses that to skip binding.
     */
    public List<Product> products;
    public RecyclerView recyclerView;
    public ProductGridAdapter adapter;
    public TextView noMatchText;
    public LinearLayout sortByLayout;
    public LinearLayout filterLayout;
    public LinearLayout attributesLayout;
    public LinearLayout viewChangeLayout;
    public ImageView viewChangeIcon;
    /**
     * Inflated once and kept, so the setup in onCreateView runs only while this is still null.
     */
    public View rootView;
    /**
     * Base request URL without sort or filter suffixes; built on the first loadProducts call and
     * reused afterwards, so later changes to searchTerm or categoryId have no effect on it.
     */
    public String searchUrl = null;

    public String searchTerm = null;
    public String headerTitle = null;
    public String categoryId = null;
    public LinearLayout addView;
    public LinearLayout subCategoriesLayout;
    /**
     * Suffixes appended to searchUrl on every load; empty strings mean the default order and no
     * filter.
     */
    public String orderByParam = "";
    public String filterParam = "";
    /**
     * Reset in onCreate and set once the view is built; if the view is built while this is true,
     * the stored products are shown again instead of reloaded.
     */
    public boolean dataLoaded = false;
    /**
     * 1 for a single-column list, 2 for a two-column grid; toggleViewMode flips it and passes it
     * to the adapter as its layout mode.
     */
    public int columnCount = 1;
    /**
     * Sub-category label to id, taken from the ParentCatalogGroup facet; each label becomes a
     * tappable row in showResults. This class only adds entries, so a repeated label keeps the
     * newest id.
     */
    public HashMap<String, String> subCategories = new HashMap<>();

    /**
     * Makes the first view build flip the column count: it starts at 1, toggleViewMode(true) turns
     * it into 2 and sets the list icon.
     */
    public boolean firstLoad = true;

    public ProductListFragment() {
    }

    @SuppressLint("ValidFragment")
    public ProductListFragment(String categoryId, String searchTerm, String destination) {
        this.categoryId = categoryId;
        this.searchTerm = searchTerm;
    }

    @SuppressLint("ValidFragment")
    public ProductListFragment(String categoryIdOrTerm, String mode) {
        if (mode != null && mode.equals("SEARCH")) {
            this.searchTerm = categoryIdOrTerm;
        } else {
            this.categoryId = categoryIdOrTerm;
        }
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * Replaces any previous sort suffix and reloads; an option "X" gives the suffix "&orderBy=X".
     */
    public static void setSortOrder(ProductListFragment fragment, String option) {
        fragment.orderByParam = "&orderBy=" + option;
        fragment.loadProducts();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle data) {
        super.onCreate(data);
        dataLoaded = false;

        // Drops these images from Picasso's memory cache so they are fetched again the next time
        // they are loaded.
        Picasso.with(getContext()).invalidate("https://shop.example/wcsstore/STORE/images/store-m-cashback.png");
        Picasso.with(getContext()).invalidate("https://shop.example/wcsstore/STORE/images/store_m_free.png");
        Picasso.with(getContext()).invalidate("https://shop.example/wcsstore/STORE/images/bank/Icons/bank_checkout_icon.png");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_plp, container, false);
            filterLayout = rootView.findViewById(R.id.linear_fragment_category_filter);
            attributesLayout = rootView.findViewById(R.id.linearAttributes);
            attributesLayout.setVisibility(View.GONE);
            sortByLayout = rootView.findViewById(R.id.linear_fragment_category_sortby);
            viewChangeLayout = rootView.findViewById(R.id.linear_fragment_category_viewchange);
            noMatchText = rootView.findViewById(R.id.noMatch);
            noMatchText.setVisibility(View.GONE);
            addView = rootView.findViewById(R.id.addview);
            subCategoriesLayout = rootView.findViewById(R.id.layoutSubCategories);
            subCategoriesLayout.setVisibility(View.GONE);
            viewChangeIcon = rootView.findViewById(R.id.imgView);
            recyclerView = rootView.findViewById(R.id.gridview_detailed_child_fragment);
            // Passing firstLoad as animate means only the first build flips the column count;
            // later builds just apply the current count.
            toggleViewMode(firstLoad);
            firstLoad = false;
            filterLayout.setOnClickListener(this);
            sortByLayout.setOnClickListener(this);
            viewChangeLayout.setOnClickListener(this);
            // Every newly built view starts with an empty shared selection map in DisplayHelper,
            // which FilterValueClickListener later replaces with the filter fragment's map.
            DisplayHelper.getInstance(getContext()).itemsByKey = new HashMap<>();
            // On the first build this requests products; if data was already loaded, it binds the
            // stored list instead.
            if (!dataLoaded) {
                loadProducts();
            } else {
                showResults();
            }
            dataLoaded = true;
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_fragment_category_viewchange:
                toggleViewMode(true);
                break;
            case R.id.linear_fragment_category_filter:
                // The new FilterFragment gets this fragment as its listener and an empty argument
                // bundle.
                FilterFragment filterFragment = new FilterFragment();
                filterFragment.listener = this;
                filterFragment.setArguments(new Bundle());
                filterFragment.show(getParentFragmentManager(), "FILTER");
                break;
            case R.id.linear_fragment_category_sortby:
                // Builds a sort dialog without a title; each sort button's listener receives both
                // this fragment and the dialog.
                final Dialog dialog = new Dialog(getContext(), R.style.dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.fragment_plp_dialog_sortby);
                Button relevanceButton = dialog.findViewById(R.id.button_relevance);
                Button brandButton = dialog.findViewById(R.id.buttonBrand);
                Button nameButton = dialog.findViewById(R.id.button_name);
                Button priceAscendingButton = dialog.findViewById(R.id.button_price_l_to_h);
                Button priceDescendingButton = dialog.findViewById(R.id.button_price_h_to_l);
                relevanceButton.setOnClickListener(new SortByRelevanceClickListener(this, dialog));
                brandButton.setOnClickListener(new SortByBrandClickListener(this, dialog));
                nameButton.setOnClickListener(new SortByNameClickListener(this, dialog));
                priceAscendingButton.setOnClickListener(new SortByPriceAscendingClickListener(this, dialog));
                priceDescendingButton.setOnClickListener(new SortByPriceDescendingClickListener(this, dialog));
                dialog.show();
                break;
        }
    }

    /**
     * With animate true, the column count flips between 1 and 2 and the icon swaps between the
     * list and grid drawables. With false, only the layout manager is rebuilt for the current
     * count. An existing adapter gets the same count.
     */
    public final void toggleViewMode(boolean animate) {
        if (animate) {
            if (columnCount == 1) {
                columnCount = 2;
                viewChangeIcon.setImageResource(R.drawable.listview);
            } else {
                columnCount = 1;
                viewChangeIcon.setImageResource(R.drawable.gridview);
            }
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        if (adapter != null) {
            adapter.layoutMode = columnCount;
        }
    }

    /**
     * Three URL shapes are possible: term plus category, term only, or all products ("*") in a
     * category; each asks for page 1 with up to 1000 results. With neither a term nor a category,
     * a toast is shown and nothing is requested.
     */
    public void loadProducts() {
        // Build the URL only once per fragment instance.
        if (searchUrl == null) {
            // A term of only whitespace counts as missing, so a blank term with a category falls
            // through to the category-only branch.
            if (searchTerm != null && !searchTerm.trim().equals("") && categoryId != null) {
                searchUrl = "https://shop.example/wcs/resources/store/10001/sitecontent/bySearchTermCustom/?searchKey=" + OrderStatusHelper.encode(searchTerm)
                        + "&categoryId=" + categoryId + "&pageNumber=1&pageSize=1000&searchType=1000";
                headerTitle = searchTerm;
            } else if (searchTerm != null && !searchTerm.trim().equals("")) {
                String encoded = OrderStatusHelper.encode(searchTerm);
                searchUrl = "https://shop.example/wcs/resources/store/10001/sitecontent/bySearchTermCustom/?searchKey=" + encoded
                        + "&pageNumber=1&pageSize=1000&searchType=1000";
                headerTitle = searchTerm;
            } else if (categoryId != null) {
                searchUrl = "https://shop.example/wcs/resources/store/10001/sitecontent/bySearchTermCustom/?searchKey=*&categoryId=" + categoryId + "&pageNumber=1&pageSize=1000&searchType=1000";
                // A non-null "headertitle" argument takes priority over looking the name up.
                if (getArguments() != null && getArguments().getString("headertitle") != null) {
                    headerTitle = getArguments().getString("headertitle");
                } else {
                    // Look up the category name by its id among the top-level and child categories
                    AppController controller = getAppController();
                    // Stays empty when the category map is null or no key or child has the id.
                    String title = "";
                    if (controller.subcategoriesByCategory != null) {
                        // Both breaks end the whole search, since the plain break sits in the
                        // outer loop's body; a key's own id is checked before its children, and
                        // the first match in the map's iteration order wins.
                        categories:
                        for (CategoryKey key : controller.subcategoriesByCategory.keySet()) {
                            if (key.uniqueId.equals(categoryId)) {
                                title = key.name;
                                break;
                            }
                            for (CatalogGroup group : controller.subcategoriesByCategory.get(key)) {
                                if (group.uniqueId.equals(categoryId)) {
                                    title = group.name;
                                    break categories;
                                }
                            }
                        }
                    }
                    headerTitle = title;
                }
            } else {
                Toast.makeText(getContext(), "Not able to load product details. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The title is set here only when the URL is first built; showResults sets it again
            // whenever results are bound.
            setSubtitle(headerTitle);
        }
        // Quotes become %22 and spaces become %3A across the whole URL, including the sort and
        // filter suffixes; for example, a suffix holding "a b" is sent as "a%3Ab".
        String url = (searchUrl + orderByParam + filterParam).replaceAll("\"", "%22").replaceAll(" ", "%3A");
        ((HomeActivity) getContext()).showLoading(getString(R.string.pleasewait));
        // This fragment receives both the success and the error callback.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null, this, this);
        // Caching is off, so each load, such as one after a sort change, goes to the server.
        request.setShouldCache(false);
        // 9-second timeout, one retry, and a backoff multiplier of 1.0, so the retry keeps the
        // same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(9 * 1000, 1, 1.0f));
        // Queued under a fixed tag on the application's shared request queue.
        AppController.getInstance().addToRequestQueue(request, "AL_YOUSIFI");
    }

    @Override
    public void onResponse(JSONObject response) {
        if (getContext() == null || !isAdded()) {
            // Fragment is detached from its Activity; stop all processing immediately.
            return;
        }
        try {
            // Products and both shared facet lists are replaced before parsing, so a failed parse
            // leaves them empty rather than holding the previous response.
            products = new ArrayList<>();
            DisplayHelper.getInstance(getContext()).pendingItems = new ArrayList<>();
            DisplayHelper.getInstance(getContext()).pendingFilters = new ArrayList<>();
            // A missing or non-object "results" field throws JSONException, and the catch below
            // then shows the empty state and closes the loading dialog.
            JSONObject resultsObj = response.getJSONObject("results");
            if (resultsObj != null) {
                // Results are marked present before parsing; parseProducts switches back to the
                // empty state if the product array is missing or empty.
                updateEmptyState(1);
                // Each parser catches its own exceptions, so a malformed entry stops only that
                // parser, which keeps what it had added so far.
                parseBreadcrumbs(resultsObj);
                parseProducts(resultsObj);
                parseFacets(resultsObj);
            } else {
                updateEmptyState(0);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.toString();

            updateEmptyState(0);
            ((HomeActivity) getContext()).dismissLoadingDialog();
            return;
        }
        // Binding happens before the loading dialog is closed.
        showResults();
        ((HomeActivity) getContext()).dismissLoadingDialog();
    }


    /**
     * Takes the text inside the first {…} pair; a "*" becomes "and above" when it sits after the
     * second character and "under" otherwise, and if there is no "*", a space becomes "-". For
     * example, "{100 *}" gives "100 and above", "{* 50}" gives "under 50", and "{10 20}" gives
     * "10-20". Null gives " - ", and text without both braces is returned as is.
     */
    public final String formatRange(String value) {
        if (value == null)
            return " - ";

        if (value.contains("{") && value.contains("}")) {
            value = value.substring(value.indexOf("{") + 1, value.indexOf("}"));
            if (value.contains("*")) {
                if (value.indexOf("*") > 1) {
                    value = value.replace("*", "and above");
                } else {
                    value = value.replace("*", "under");
                }
            } else if (value.contains(" ")) {
                value = value.replace(" ", "-");
            }
        }
        return value;
    }

    public final void parseBreadcrumbs(JSONObject json) {
        try {
            // isNull is true both for a missing key and for a JSON null, so either skips the
            // trail; any failure while reading entries is caught and printed.
            if (!json.isNull("breadCrumbTrailEntryView")) {
                List<String> breadcrumbs = new ArrayList<String>();
                JSONArray breadcrumbTrail = json.optJSONArray("breadCrumbTrailEntryView");
                for (int i = 0; i < breadcrumbTrail.length(); i++) {
                    JSONObject breadcrumb = breadcrumbTrail.getJSONObject(i);
                    breadcrumbs.add(breadcrumb.optString("label"));
                    DisplayHelper.getInstance(getContext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
        }
    }

    /**
     * Fills DisplayHelper.pendingFilters with one Facet per facet, and pendingItems with all their
     * values in one flat list, in response order. FilterValueClickListener relies on these indexes.
     */
    public final void parseFacets(JSONObject json) {
        try {
            // Clearing keeps both lists aligned with this response even though onResponse has just
            // replaced them.
            DisplayHelper.getInstance(getContext()).pendingFilters.clear();
            DisplayHelper.getInstance(getContext()).pendingItems.clear();
            JSONArray facetView = json.optJSONArray("facetView");
            if (facetView == null) {
                return;
            }
            for (int i = 0; i < facetView.length(); i++) {
                JSONObject facetViewItem = facetView.getJSONObject(i);
                Facet facet = new Facet();
                facet.value = facetViewItem.optString("value");
                facet.name = facetViewItem.optString("name");
                // The ParentCatalogGroup facet fills subCategories instead and gets no place in
                // pendingFilters.
                if (facet.name.equalsIgnoreCase("ParentCatalogGroup")) {
                    parseParentCatalog(facetViewItem);
                } else {
                    if (!facet.name.equalsIgnoreCase("ParentCatalogGroup")) {
                        // The facet is added before its values, so pendingFilters index i is the
                        // i-th facet that is not ParentCatalogGroup.
                        DisplayHelper.getInstance(getContext()).pendingFilters.add(facet);
                        // getJSONArray throws when a facet has no "entry" array, and the catch
                        // then ends parsing and keeps the facets read so far.
                        JSONArray entry = facetViewItem.getJSONArray("entry");
                        for (int j = 0; j < entry.length(); j++) {
                            JSONObject entryItem = entry.getJSONObject(j);
                            FilterValue filterValue = new FilterValue();
                            filterValue.count = entryItem.optString("count");
                            String name = entryItem.optString("label");
                            // The second test matters after the first value: facet.name has then
                            // been replaced by the localized string below, and the raw-name test
                            // would no longer match. Price values with a count of "0" are skipped,
                            // and the rest get range text from formatRange.
                            if (facet.name.equalsIgnoreCase("OfferPrice_KWD") || facet.name.equals(getString(R.string.OfferPrice_KWD))) {
                                if (filterValue.count != null && filterValue.count.equals("0")) {
                                    continue;
                                }
                                name = formatRange(name);
                            }
                            filterValue.name = name;
                            facetViewItem.optString("value");
                            filterValue.facetName = facetViewItem.optString("name");
                            filterValue.selected = false;
                            // Known facet names are replaced by their string resource on the Facet
                            // as well; that Facet object is already in pendingFilters, so the list
                            // sees the new name.
                            if (facet.name.equalsIgnoreCase("OfferPrice_KWD") || facet.name.equals(getString(R.string.OfferPrice_KWD))) {
                                facet.name = getString(R.string.OfferPrice_KWD);
                                filterValue.facetName = getString(R.string.OfferPrice_KWD);
                            } else if (facet.name.equalsIgnoreCase("ManufacturerName") || facet.name.equals(getString(R.string.ManufacturerName))) {
                                facet.name = getString(R.string.ManufacturerName);
                                filterValue.facetName = getString(R.string.ManufacturerName);
                            }
                            // A value's id is its entry "value"; FilterValueClickListener keys
                            // selections by this id.
                            filterValue.uniqueId = entryItem.optString("value");
                            DisplayHelper.getInstance(getContext()).pendingItems.add(filterValue);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
        }
    }

    /**
     * Maps each entry label to its value id in subCategories; a repeated label keeps the last id,
     * and a missing "entry" array is caught and printed.
     */
    public final void parseParentCatalog(JSONObject parentCatalogFacet) {
        try {
            JSONArray entry = parentCatalogFacet.getJSONArray("entry");
            for (int j = 0; j < entry.length(); j++) {
                JSONObject entryItem = entry.getJSONObject(j);
                String name = entryItem.optString("label");
                String singleKey = entryItem.optString("value");
                subCategories.put(name, singleKey);
            }
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }

    /**
     * Builds one Product per catalog entry and appends it to products, which onResponse must
     * create first; a missing or empty array shows the empty state instead.
     */
    public final void parseProducts(JSONObject json) {
        try {
            JSONArray catalogEntryView = json.optJSONArray("catalogEntryView");
            if (catalogEntryView == null || catalogEntryView.length() == 0) {
                updateEmptyState(0);
                return;
            }
            for (int i = 0; i < catalogEntryView.length(); i++) {
                JSONObject catalogEntry = catalogEntryView.getJSONObject(i);
                Product product = new Product();
                product.name = catalogEntry.optString("name");
                product.imageUrl = catalogEntry.optString("thumbnail");
                product.productId = catalogEntry.optString("uniqueID");
                String type = catalogEntry.optString("catalogEntryTypeCode");
                Log.i("catalogEntryTypeCode", type);
                // Only the exact type code "PackageBean" marks a package.
                product.isPackage = type != null && type.equals("PackageBean");
                product.singleSKUCatalogEntryID = catalogEntry.optString("singleSKUCatalogEntryID");
                product.description = catalogEntry.optString("shortDescription");
                product.partNumber = catalogEntry.optString("partNumber");
                // getString throws when uniqueID is missing, which ends the loop and keeps the
                // products read so far.
                String id = catalogEntry.getString("uniqueID");

                // Cash back stays 0.0 unless a displayPromotion carries it.
                double cashBack = 0.0;
                if (catalogEntry.has("displayPromotion")) {
                    JSONObject promotions = catalogEntry.getJSONObject("displayPromotion");
                    if (promotions.has("CashBack")) {
                        cashBack = promotions.getDouble("CashBack");
                    }
                    if (promotions.has("GiftPromotion")) {
                        product.freeGifts = promotions.getString("GiftPromotion");
                    }
                }
                if (catalogEntry.has("price")) {
                    JSONArray prices = catalogEntry.optJSONArray("price");
                    String usage = null;
                    String usageData = null;
                    // A "Display" usage goes to usageData and any other usage to usage; a later
                    // entry of the same kind overwrites an earlier one.
                    for (int p = 0; p < prices.length(); p++) {
                        JSONObject price = prices.optJSONObject(p);
                        if (price.has("usage")) {
                            String usageType = price.getString("usage");
                            if (usageType != null && usageType.equalsIgnoreCase("Display")) {
                                usageData = price.optString("value");
                            } else {
                                usage = price.optString("value");
                            }
                        }
                    }
                    // A price array with only one of the two uses that price for both.
                    double offer = Double.parseDouble(usage != null ? usage : usageData);
                    // When neither value is present, parseDouble receives null and throws, and the
                    // catch ends the product loop.
                    double display = Double.parseDouble(usageData != null ? usageData : usage);
                    // Cash back lowers the offer only when there is a non-empty non-display price
                    // and both prices are equal: display 100, offer 100 and cash back 5 give an
                    // offer of 95.
                    if (usage != null && !usage.isEmpty() && cashBack > 0.0 && display == offer) {
                        offer = display - cashBack;
                    }

                    // Savings is the price difference when the offer is lower, and the cash back
                    // otherwise; the numbers above give 100 - 95 = 5, and equal prices with no
                    // cash back give 0.0.
                    double savings = cashBack;
                    if (offer < display) {
                        savings = display - offer;
                    }
                    // Stored as Double text, so 95 becomes "95.0".
                    product.savingsAmount = String.valueOf(savings);
                    product.displayPrice = String.valueOf(display);
                    product.offerPrice = String.valueOf(offer);
                }
                product.attributes = parseAttributes(catalogEntry);
                products.add(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!isAdded()) {
            // Fragment detached; skip all UI/dialogs to prevent crashes.
            return;
        }
        ((HomeActivity) getContext()).dismissLoadingDialog();
        // Errors of type TimeoutError get a retry dialog; all others show the empty state.
        if ((error instanceof TimeoutError)) {
            Context context = getContext();

            RetryLoadClickListener retryListener = new RetryLoadClickListener(this);
            CancelLoadClickListener cancelListener = new CancelLoadClickListener(this);

            // Build the alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);

            // The prompt is kept in the static DialogUtils.alertDialog, so several timeouts while
            // one is showing produce a single prompt.
            AlertDialog alertDialog = DialogUtils.alertDialog;
            if (alertDialog == null || !alertDialog.isShowing()) {
                // The prompt cannot be cancelled, so it closes only through retry or cancel.
                builder
                        .setMessage("Seems we are facing some network problem.Please try again")
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.retry), retryListener)
                        .setNegativeButton(context.getString(R.string.cancel), cancelListener);

                DialogUtils.alertDialog = builder.create();
                DialogUtils.alertDialog.show();
            }
        } else {
            // Any non-timeout error shows the no-match text and hides the grid.
            updateEmptyState(0);
        }
    }

    public final void showResults() {
        // The subtitle is refreshed before the null check, so the title is shown even when no
        // products have been parsed.
        setSubtitle(headerTitle == null ? "" : headerTitle);
        if (products == null) {
            return;
        }
        updateEmptyState(products.size());
        recyclerView.setVisibility(View.VISIBLE);
        // A new adapter is built on every call and takes the current column count as its layout
        // mode.
        adapter = new ProductGridAdapter(products, getContext());
        adapter.layoutMode = columnCount;
        recyclerView.setAdapter(adapter);
        recyclerView.refreshDrawableState();
        // The item listener is static and shared; the adapter reads this fragment from it on a tap.
        ProductGridAdapter.clickListener = new ProductClickHandler(this);
        // The row is made visible here but never hidden, and old rows are removed first, so
        // repeated calls do not duplicate them. Each row holds its category id as its tag and gets
        // a listener built from its label.
        if (subCategories != null) {
            if (subCategories.size() > 0) {
                subCategoriesLayout.setVisibility(View.VISIBLE);
            }
            subCategoriesLayout.removeAllViews();
            for (String subCategory : subCategories.keySet()) {
                // Use a custom layout for the item
                View item = LayoutInflater.from(getContext()).inflate(R.layout.list_item_plp_subcategory, null);
                TextView subCategoryText = item.findViewById(R.id.txt_subcategory);
                item.getLayoutParams();
                DisplayHelper.getInstance(getContext()).getDisplaySize();
                subCategoryText.setText(subCategory);
                item.setTag(subCategories.get(subCategory));
                item.setOnClickListener(new CategoryClickListener(this, subCategory));
                subCategoriesLayout.addView(item);
            }
        }
    }

    /**
     * Any non-zero count counts as results: it hides the no-match text and shows the attributes
     * row. Zero shows the text and hides both the grid and the attributes row. This method never
     * makes the grid visible itself.
     */
    public final void updateEmptyState(int resultCount) {
        noMatchText.setVisibility(View.VISIBLE);
        if (resultCount == 0) {
            noMatchText.setText(getString(R.string.no_search_product));
            recyclerView.setVisibility(View.GONE);
            attributesLayout.setVisibility(View.GONE);
        } else {
            noMatchText.setVisibility(View.GONE);
            attributesLayout.setVisibility(View.VISIBLE);
        }
        noMatchText.setTextColor(getContext().getResources().getColor(R.color.black));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * The listener ProductGridAdapter casts to: it reads this fragment from it when a row or its
     * wishlist button is tapped.
     */
    public static class ProductClickHandler implements ProductGridAdapter.ItemActionListener {
        public final ProductListFragment fragment;

        public ProductClickHandler(ProductListFragment fragment) {
            this.fragment = fragment;
        }
    }
}
