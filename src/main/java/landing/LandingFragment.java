/*
 * Shows the landing page: on creation it reads the saved section list from shared preferences as
 * JSON and requests five marketing slots, and once all five have answered it inserts each
 * non-empty one as a banner section at a fixed position. Building the view creates the
 * LandingAdapter and, for every item in viewType 0 sections, applies product details either from
 * the application's promotion cache or from a GET request whose listener fills that cache. The
 * inflated view is reused for up to 15 minutes before being rebuilt. It also watches network
 * changes, routes item taps to product screens, stops the carousel when paused or stopped, and
 * cancels its tagged requests when stopped.
 */
package landing;

import android.os.Bundle;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;
import com.ellato.wcsandroid.utils.NetworkChangeReceiver;

import app.checkout.BaseFragment;
import app.checkout.ProductDetailFragment;
import app.checkout.ProductListFragment;
import app.ui.ItemList;
import app.ui.NetworkErrorFragment;

import app.util.OrderStatusHelper;
import com.google.gson.Gson;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import marketing.content.MarketingParser;

import app.model.CatalogEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class LandingFragment extends BaseFragment implements Observer , View.OnClickListener {
    public View rootView;
    public LandingAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Kept across view rebuilds of the same fragment instance; onCreate reloads it only when null
     * or empty.
     */
    public ArrayList<LandingSection> sections;
    /**
     * Wall-clock time of the last inflate, used to expire the cached view after 15 minutes.
     */
    public long createdAtMillis;
    /**
     * Parsed marketing slot contents keyed by slot path; the banners are inserted once it holds
     * all five keys.
     */
    public HashMap<String, ArrayList<CatalogEntry>> bannerItems;

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and in onResume, removed in onPause; Observable ignores a second add of
        // the same observer.
        NetworkChangeReceiver.getNotifier().addObserver(this);
        if (this.sections == null || this.sections.isEmpty()) {
            String items = getActivity().getSharedPreferences("ELLATO_AL_LADNING_PAGE", Context.MODE_PRIVATE).getString("DATA", "");
            // The list is stored under the DATA key as JSON and read with the ItemList type.
            this.sections = new Gson().fromJson(items, new ItemList().getType());
            this.bannerItems = new HashMap<>() ;
            // The five requests answer in any order; loadBanner's listener waits for all of them
            // before inserting.
            loadBanner(OrderStatusHelper.buildUrl("/HomeBanner_1"));
            loadBanner(OrderStatusHelper.buildUrl("/HomeBanner_2"));
            loadBanner(OrderStatusHelper.getHomePageSlotUrl(1));
            loadBanner(OrderStatusHelper.getHomePageSlotUrl(2));
            loadBanner(OrderStatusHelper.getHomePageSlotUrl(3));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.v2_fragment_landing, container, false);
            createdAtMillis = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - createdAtMillis > 15 * 60 * 1000l) {
            // the cached view is older than 15 minutes, build it again


            final ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            // A view that still has a parent from a previous attach must be detached before it is
            // returned, or adding it again fails.
            if (parentViewGroup != null) {
                parentViewGroup.removeView(rootView);
            }
            rootView = null;
            System.gc();
            rootView = inflater.inflate(R.layout.v2_fragment_landing, container, false);
            createdAtMillis = System.currentTimeMillis();
            // Clearing the adapter makes the block below rebuild it and refresh every product's
            // details.
            adapter = null;
        } else {
            final ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(rootView);
            }
        }

        selectNavigationItem(R.string.title_home);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.landing_list);

        // Product details are fetched only when a new adapter is built: on first view creation and
        // after the 15-minute rebuild.
        if (adapter == null) {
            adapter = new LandingAdapter(getActivity(), sections, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
            for (int i = 0; i < sections.size(); i++) {
                // viewType 0 sections are shown as product rows; carousel and banner sections are
                // skipped here.
                if (sections.get(i).viewType == 0) {
                    for (int j = 0; j < sections.get(i).items.size(); j++) {
                        LandingItem item = sections.get(i).items.get(j);
                        if (item.catalogId != null) {
                            // A cache hit updates the item at once with no network request.
                            JSONObject cached = ((AppController) getActivity().getApplication()).promotionCache.get(item.catalogId);
                            if (cached != null) {

                                applyProductDetails(item, cached);

                            } else {
                                String url = OrderStatusHelper.buildEntryUrl(item.catalogId);
                                Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null, new ItemResponseListener(this, item, i), new ItemErrorListener(this, item));
                                // 50-second timeout with one retry and a backoff multiplier of 1.
                                request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
                                // The shared tag lets onStop cancel every pending landing request
                                // at once.
                                AppController.getInstance().addToRequestQueue(request, "AL_YOUSIFI");
                            }
                        }
                    }
                }
            }
        }

        return rootView;
    }

    @Override
    public void update(Observable o, Object arg) {
        // The notifier must pass a Boolean; losing the connection shows a toast and swaps in the
        // network error screen.
        boolean connected = (Boolean) arg;
        if (!connected) {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
            ((HomeActivity) getActivity()).replaceFragment(new NetworkErrorFragment(), true);
        }
    }

    @Override
    public void onClick(View view) {


        // Only views tagged with a LandingItem, such as banners, are handled; others are ignored.
        if (view.getTag() == null || !(view.getTag() instanceof LandingItem))
            return;

        LandingItem item = (LandingItem) view.getTag();
        if (!item.clickable)
            return;

        BaseFragment fragment = null ;

        HomeActivity activity = null;

        // targetType picks the destination: 3 opens a ProductDetailFragment, 1 a
        // ProductListFragment in search mode, 2 a plain ProductListFragment, all for the item's
        // catalog id; any other value does nothing.
        if (item.isContentSpot()) {
            activity = (HomeActivity) getActivity() ;
            fragment = new ProductDetailFragment(item.catalogId , "Content Spot");
        } else if (item.isSearch()) {
            // The search branch stops when the tag's string form is blank after trimming.
            String search = view.getTag().toString().trim();
            if (search.equals(""))
                return;
            activity = (HomeActivity) getActivity() ;
            fragment = new ProductListFragment(item.catalogId , "SEARCH");
        } else if (item.isBanner()) {
            activity = (HomeActivity) getActivity() ;
            fragment = new ProductListFragment(item.catalogId , null);
        } else {
          return;
        }

        activity.replaceFragment(fragment, true);
    }

    /**
     * Requests one marketing slot and, on success, stores its parsed contents under the slot path
     * that the URL contains.
     */
    public final void loadBanner(final String url) {


        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    // Responses that arrive after the fragment is detached are dropped.
                    if (!isAdded() || getActivity() == null)
                        return;

                    if(url.contains("/HomeBanner_1")){
                        bannerItems.put("/HomeBanner_1" , MarketingParser.getMarketingContents(response)) ;
                    }else if(url.contains("/HomeBanner_2")){
                        bannerItems.put("/HomeBanner_2" , MarketingParser.getMarketingContents(response)) ;
                    }else if (url.contains("/Mobile_HomePage_Slot1")){
                        bannerItems.put("/Mobile_HomePage_Slot1" , MarketingParser.getMarketingContents(response)) ;
                    }else if (url.contains("/Mobile_HomePage_Slot2")){
                        bannerItems.put("/Mobile_HomePage_Slot2" , MarketingParser.getMarketingContents(response)) ;
                    }else if (url.contains("/Mobile_HomePage_Slot3")){
                        bannerItems.put("/Mobile_HomePage_Slot3" , MarketingParser.getMarketingContents(response)) ;
                    }
                    // insert the banners only once all five responses have arrived
                    if (bannerItems.size() == 5){

                        // Insertions run in this order because each one shifts later sections
                        // down: positions 1, 2, 5, 8 and 10 count the banners already added before
                        // them.
                        if(bannerItems.get("/HomeBanner_1") != null && bannerItems.get("/HomeBanner_1").size() >= 1){
                            insertSection(LandingFragment.this, bannerItems.get("/HomeBanner_1") , 1);
                        }
                        if(bannerItems.get("/HomeBanner_2") != null && bannerItems.get("/HomeBanner_2").size() >= 1){
                            insertSection(LandingFragment.this, bannerItems.get("/HomeBanner_2") , 2);
                        }

                        if(bannerItems.get("/Mobile_HomePage_Slot1") !=null  && bannerItems.get("/Mobile_HomePage_Slot1").size() >= 1){
                            insertSection(LandingFragment.this, bannerItems.get("/Mobile_HomePage_Slot1") , 5) ;
                        }

                        if(bannerItems.get("/Mobile_HomePage_Slot2") !=null  && bannerItems.get("/Mobile_HomePage_Slot2").size() >= 1){
                            insertSection(LandingFragment.this, bannerItems.get("/Mobile_HomePage_Slot2") , 8) ;
                        }
                        if(bannerItems.get("/Mobile_HomePage_Slot3") !=null  && bannerItems.get("/Mobile_HomePage_Slot3").size() >= 1){
                            insertSection(LandingFragment.this, bannerItems.get("/Mobile_HomePage_Slot3") , 10) ;
                        }


                    }
                } catch (Exception e) {
                    // An out-of-range insert position, such as 10 on a shorter list, throws and
                    // stops the remaining insertions.
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // Volley's response cache is off, so each load fetches the slot contents fresh.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
        AppController.getInstance().addToRequestQueue(request, "AL_YOUSIFI");

    }

    /**
     * Builds an identifier-to-value map from the displayable entries of an attributes array,
     * accepting either key casing.
     */
    @Override
    public HashMap<String, String> parseAttributes(JSONObject resultArg) {
        HashMap<String, String> productAttributes = new HashMap<String, String>();
        try {

            JSONArray attributes = resultArg.optJSONArray("attributes");

            // Responses may spell the key with a capital A; with neither key the map is empty.
            if (attributes == null)
                attributes = resultArg.optJSONArray("Attributes");

            if (attributes == null)
                return productAttributes;

            for (int j = 0; j < attributes.length(); j++) {
                String identifier = null;
                String value = null;
                try {

                    JSONObject attribute = attributes.getJSONObject(j);
                    // Entries count only when displayable is the string true in any letter case.
                    if (!attribute.optString("displayable").equalsIgnoreCase("true"))
                        continue;
                    identifier = attribute.optString("identifier");
                    value = attribute.optString("name");
                    // The value comes from the first element: its value field under values, or its
                    // values field under Values; name stays as the value only if that lookup
                    // throws.
                    if (attribute.has("values")) {
                        value = attribute.getJSONArray("values").getJSONObject(0).optString("value");
                    } else {
                        value = attribute.getJSONArray("Values").getJSONObject(0).optString("values");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Entries whose parse threw still get put, with whatever identifier and value were
                // read before the failure.
                productAttributes.put(identifier, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return productAttributes;
    }

    /**
     * Fills an item from a product-detail response: promotion flags from displayPromotion, then
     * price, list price, discount and attributes from each catalogEntryView entry, and finally
     * redraws the whole list.
     */
    public void applyProductDetails(LandingItem item, JSONObject response) {

        try {


            String cashBack = null;
            String gift = null;

            // Promotion fields are read once and applied to the item for every entry below.
            if(response.has("displayPromotion")){
                JSONObject displayPromotion = response.getJSONObject("displayPromotion");
                cashBack = displayPromotion.has("CashBack") ? displayPromotion.getString("CashBack") : null;
                gift = displayPromotion.has("GiftPromotion") ? displayPromotion.getString("GiftPromotion") : null;
            }

            JSONObject resultArg = response.optJSONObject("results");
            if (resultArg == null)
                return;

            JSONArray catalogEntries = resultArg.optJSONArray("catalogEntryView");

            for (int i = 0; catalogEntries != null && i < catalogEntries.length(); i++) {

                // Stops without redrawing if the fragment was detached mid-loop.
                if (!isAdded())
                    return;

                JSONObject entry = catalogEntries.optJSONObject(i);

                // Throws JSONException when an entry lacks uniqueID, leaving the loop through the
                // outer catch.
                entry.getString("uniqueID");


                // A CashBack string such as "5" sets the cash-back flag and a discount of 5.
                if (cashBack != null && !cashBack.isEmpty() && Double.parseDouble(cashBack) > 0.0) {
                    item.hasCashBack = true;
                    item.discountAmount = Float.parseFloat(cashBack);

                }

                if (gift != null && !gift.isEmpty() && !gift.equals("0")) {
                    item.hasGift = true;
                    Log.i("GiftPromo", item.title + " Have " + gift + "-" + item.catalogId);

                }


                if (entry.has("price")) {
                    JSONArray prices = entry.optJSONArray("price");
                    String usage = "";
                    float listPrice = 0.0f;
                    float price = 0.0f;
                    // Each price with a usage is sorted: Display sets price, any other usage sets
                    // listPrice; the last match of each wins.
                    for (int p = 0; p < prices.length(); p++) {
                        JSONObject priceObj = prices.optJSONObject(p);
                        if (priceObj.has("usage")) {
                            usage = priceObj.getString("usage");

                            if (usage != null && usage.equalsIgnoreCase("Display")) {
                                price = (float) priceObj.optDouble("value");
                            } else {
                                listPrice = (float) priceObj.optDouble("value");
                            }
                        }
                    }

                    // With Display 100 and another usage at 80, the item gets cash back with a
                    // discount of 20, replacing any CashBack amount.
                    if (listPrice < price) {
                        item.hasCashBack = true;
                        item.discountAmount = price - listPrice;

                    }

                    item.price = price;
                    item.listPrice = listPrice;
                    item.attributes = parseAttributes(entry);

                }
            }
        } catch (Exception e) {
        }

        // Also runs after a caught exception, so partly applied details still show.
        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps the first catalog entry of a slot as a one-item banner section (viewType 2) and
     * inserts it at position, which also becomes its sectionId for the adapter's height rule.
     */
    public static void insertSection(LandingFragment fragment, ArrayList<CatalogEntry> items , int position) {

        if (items == null || items.isEmpty())
            return;

        final LandingSection newSec = new LandingSection();
        newSec.viewType = 2;


        CatalogEntry entry = items.get(0);
        LandingItem item = new LandingItem();

        item.catalogId = entry.id;
        // Whitespace anywhere in the image URL is removed.
        item.imageUrl = entry.imageUrl.replaceAll("\\s+", "");
        item.title = entry.text;
        item.clickable = entry.clickable;
        item.targetType = entry.type;

        newSec.items.add(item);

        newSec.ready = true;
        newSec.sectionId = position ;
        fragment.sections.add(position , newSec);
        // The adapter holds this same list, so adding first and then notifying keeps its count and
        // the RecyclerView in step.
        fragment.adapter.notifyItemInserted(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The runnable is removed so the carousel does not advance while paused; onResume posts it
        // again after three seconds.
        if (adapter != null && adapter.handler != null)
            adapter.handler.removeCallbacks(adapter.autoScrollRunnable);

        NetworkChangeReceiver.getNotifier().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkChangeReceiver.getNotifier().addObserver(this);
        if (adapter != null && adapter.handler != null)
            adapter.handler.postDelayed(adapter.autoScrollRunnable, 3000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling by the shared tag drops pending banner and product requests, so their
        // listeners do not run for this stopped fragment.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        if (queue != null) {
            queue.cancelAll("AL_YOUSIFI");
        }
        if (adapter != null && adapter.handler != null)
            adapter.handler.removeCallbacks(adapter.autoScrollRunnable);
    }
}
