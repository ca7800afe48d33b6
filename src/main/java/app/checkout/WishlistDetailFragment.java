/*
 * Shows the items of one wish list. loadWishlist fetches the list with the session tokens and
 * calls loadProductDetails for each listed item. That method takes the product from the app
 * controller's productCache or fetches it, and parseCatalogEntries turns each catalog entry into a
 * WishlistProduct added to items. The adapter displays items, and a swipe in either direction
 * sends a delete request through removeFromWishlist and removes the row locally at once. The
 * progressDialog field is shared by the list load and the product error handler.
 */
package app.checkout;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.WishlistDetailAdapter;
import app.ui.PrefsHelper;
import app.ui.SwipeDismissTouchListener;
import app.model.WishlistProduct;
import app.util.LoadingDialog;
import app.util.OrderStatusHelper;

/**
 * Lint's fragment check is silenced because a constructor takes the wish list id and name. It
 * keeps them in the arguments too, from which onCreateView reads them when the system recreates
 * the fragment with the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class WishlistDetailFragment extends BaseFragment implements DialogInterface.OnCancelListener
{
    /**
     * Dialog shown by loadWishlist. The product error handler also dismisses it if it is still
     * showing.
     */
    public LoadingDialog progressDialog;
    public RecyclerView wishlistView;
    public TextView emptyView;

    public WishlistDetailAdapter adapter;

    public String wishlistId;
    public String wishlistName;

    /**
     * Backing list handed to the adapter. Loaded rows and swiped rows are both changed in place in
     * this one list, so the adapter must be notified after each change.
     */
    public ArrayList<WishlistProduct> items;

    @Override
    public boolean handleBackPressed()
    {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_wishlistdetails, null);
        if (wishlistId == null && getArguments() != null)
        {
            wishlistId = getArguments().getString("wishlistId");
            wishlistName = getArguments().getString("wishlistName");
        }

        // A new list is made on every view creation, so the adapter built below and the swipe
        // callbacks all share this instance.
        items = new ArrayList<>();

        wishlistView = (RecyclerView) view.findViewById(R.id.rv_fragment_wishlist_items);
        emptyView = (TextView) view.findViewById(R.id.noItems);

        emptyView.setVisibility(View.GONE);
        setSubtitle(getString(R.string.title_wish_list) + " - " + wishlistName);

        wishlistView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new WishlistDetailAdapter(items, getActivity());
        wishlistView.setAdapter(adapter);
        // The click listener is a static field on the adapter class, so the most recently created
        // view of this fragment replaces any earlier one.
        WishlistDetailAdapter.clickListener = new ItemClickHandler(this);

        // Swiping an item either way removes it from the wish list
        SwipeDismissTouchListener touchListener = new SwipeDismissTouchListener(wishlistView,
                new SwipeDismissTouchListener.DismissCallbacks()
                {
                    @Override
                    public boolean canDismiss(int position)
                    {
                        return true;
                    }

                    @Override
                    public void onDismissLeft(RecyclerView recyclerView, int[] reverseSortedItems)
                    {
                        // Positions arrive in descending order, so removing the higher index first
                        // keeps the lower ones valid; for example, [4, 1] removes index 4 and then
                        // index 1. The delete request is queued before the row goes, and the row
                        // goes whatever the server answers.
                        for (int position : reverseSortedItems)
                        {
                            removeFromWishlist(WishlistDetailFragment.this, items.get(position).giftListItemId);
                            items.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                        // A full refresh after the per-row notifications keeps the adapter in step
                        // with items.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDismissRight(RecyclerView recyclerView, int[] reverseSortedItems)
                    {
                        for (int position : reverseSortedItems)
                        {
                            removeFromWishlist(WishlistDetailFragment.this, items.get(position).giftListItemId);
                            items.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
        wishlistView.addOnItemTouchListener(touchListener);


        loadWishlist();

        return view;
    }

    /**
     * Static, so the fragment is passed in explicitly. Each call shows its own loading dialog with
     * owner as cancel listener, and builds the URL from owner.wishlistId with the item's gift list
     * item id as itemId. The same dialog is passed to both listeners.
     */
    public static void removeFromWishlist(final WishlistDetailFragment owner, String id)
    {
        final LoadingDialog progressDialog = LoadingDialog.show(owner.getActivity(), true, owner);
        JSONObject parameters = new JSONObject();

        final String wishlistUrl = "https://www.store.example/wcs/resources/store/10001/wishlist/"
                + owner.wishlistId
                + "?itemId=" + id;

        WishlistItemDeleteRequest request = new WishlistItemDeleteRequest(owner,
                Request.Method.DELETE,
                wishlistUrl,
                parameters,
                new WishlistItemDeletedListener(owner, progressDialog),
                new WishlistItemDeleteErrorListener(owner, progressDialog));

        request.setShouldCache(false);
        // Volley's policy here means a 5000 ms initial timeout, one retry and a backoff multiplier
        // of 1. The retry's timeout therefore grows by 5000 × 1 to 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,1,1));
        AppController.getInstance().addToRequestQueue(request, "STORE_APP");
    }

    public void loadProductDetails(final String productId,
                                      final String quantity,
                                      final String giftItemId)
    {
        // A cached response is parsed at once, with no request. A fetched response is stored in
        // the cache only if it arrives while the fragment is added, and only after it has been
        // parsed.
        JSONObject object = getAppController().productCache.get(productId);

        if (object != null)
        {
            parseCatalogEntries(object, quantity, giftItemId);
        }
        else
        {
            String productUrl = OrderStatusHelper.getProductUrl(productId);

            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, productUrl,
                    null,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            // Responses for a detached fragment are dropped before parsing, so
                            // they touch neither items nor the cache.
                            if (!isAdded())
                                return;
                            Log.d("STORE_APP", "invoiceResponse " + response.toString());
                            parseCatalogEntries(response, quantity, giftItemId);
                            getAppController().productCache.put(productId, response);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // Dismisses the fragment's progressDialog field, the one loadWishlist
                            // shows, before the isAdded check, so it closes even after the
                            // fragment has gone.
                            if (progressDialog != null && progressDialog.isShowing())
                            {
                                progressDialog.dismiss();
                            }
                            if (!isAdded())
                                return;
                            showNetworkError(error,
                                    getActivity().getResources().getString(R.string.error_server_exception500),
                                    null);
                        }
                    });
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(5000,1,1));
            AppController.getInstance().addToRequestQueue(request, "STORE_APP");
        }
    }

    public void loadWishlist()
    {
        // Clearing first makes a reload start from an empty list.
        items.clear();

        // This fragment is the cancel listener, and onCancel below is empty, so a cancel does not
        // stop the request.
        progressDialog = LoadingDialog.show(getActivity(), true, this);

        String wishlistUrl = "https://www.store.example/wcs/resources/store/10001/wishlist/" + wishlistId;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                wishlistUrl,
                null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Dismissed before parsing, so a malformed body still closes the dialog.
                        progressDialog.dismiss();
                        try
                        {
                            JSONArray giftList = response.getJSONArray("GiftList");
                            emptyView.setVisibility(View.VISIBLE);

                            for (int i = 0; i < giftList.length(); i++)
                            {
                                JSONObject object = giftList.getJSONObject(i);
                                // A gift list without an item array is skipped. The empty text
                                // stays only when no gift list has one.
                                if (object != null && object.has("item"))
                                {
                                    emptyView.setVisibility(View.GONE);
                                }
                                else
                                {
                                    continue;
                                }

                                JSONArray array = object.getJSONArray("item");

                                for (int j = 0; j < array.length(); j++)
                                {
                                    JSONObject product = array.getJSONObject(j);
                                    String productId = product.getString("productId");
                                    String giftItemId = product.getString("giftListItemID");
                                    String quantity = product.getString("quantityRequested");
                                    // Makes one product lookup per item. Each parsed product is
                                    // appended when its data arrives, so for fetched products the
                                    // row order follows the order of the responses.
                                    loadProductDetails(productId, quantity, giftItemId);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (progressDialog != null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                        if (!isAdded())
                            return;

                        showNetworkError(error,
                                getActivity().getResources().getString(R.string.error_server_exception500),
                                null);
                    }
                })

        {

            @Override

            public Map<String, String> getHeaders()
            {
                // The same two token headers that AuthenticatedRequest sends, read from
                // preferences when Volley builds the request.
                Map<String, String> params = new HashMap<String, String>();
                params.put("WCToken", PrefsHelper.readPref(getActivity(), "WCToken"));
                params.put("WCTrustedToken", PrefsHelper.readPref(getActivity(), "WCTrustedToken"));
                return params;
            }

        };

        // No retry policy is set on this request, so Volley's default applies.
        AppController.getInstance().addToRequestQueue(request, "STORE_APP");
    }

    public final void parseCatalogEntries(JSONObject response, String quantity, String giftItemId)
    {
        try
        {
            // Each catalog entry becomes one row, and every row carries the quantity and gift item
            // id the caller passed in.
            JSONArray array = response.getJSONArray("CatalogEntryView");

            for (int i = 0; i < array.length(); i++)
            {
                JSONObject entry = array.getJSONObject(i);

                // Get the relevant product details
                String price = "";

                JSONArray priceArray = entry.getJSONArray("Price");

                // Keeps the last priceValue: a Price array of two entries yields the second
                // entry's value. An empty array leaves price as "".
                for (int k = 0; k < priceArray.length(); k++)
                {
                    price = priceArray.getJSONObject(k).getString("priceValue");
                }


                WishlistProduct product = new WishlistProduct();
                product.name = entry.getString("name");
                product.price = price;
                product.quantity = quantity;

                // Only thumbnail is optional. A missing name, uniqueID, shortDescription or
                // parentProductID throws, and the catch keeps rows added from earlier entries but
                // skips this entry and any later ones.
                if (entry.has("thumbnail"))
                {
                    product.thumbnail = entry.getString("thumbnail");
                }

                product.uniqueId = entry.getString("uniqueID");
                product.shortDescription = entry.getString("shortDescription");
                product.parentProductId = entry.getString("parentProductID");
                product.giftListItemId = giftItemId;

                items.add(product);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Runs even after a parse failure, so rows added before it are shown.
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancel listener for the loading dialogs. It does nothing, so requests already queued still
     * complete.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {

    }

    @SuppressLint("ValidFragment")
    public WishlistDetailFragment(String id, String name)
    {
        this.wishlistId = id;
        this.wishlistName = name;
        Bundle arguments = new Bundle();
        arguments.putString("wishlistId", id);
        arguments.putString("wishlistName", name);
        setArguments(arguments);
    }

    /**
     * Used when the system recreates the fragment. The fields stay null until onCreateView reads
     * them from the arguments.
     */
    public WishlistDetailFragment()
    {
    }

    /**
     * The listener WishlistDetailAdapter casts to: it reads this fragment from it when an item is
     * tapped.
     */
    public static class ItemClickHandler implements WishlistDetailAdapter.OnWishlistProductClickListener
    {
        public final WishlistDetailFragment fragment;

        public ItemClickHandler(WishlistDetailFragment fragment)
        {
            this.fragment = fragment;
        }
    }
}
