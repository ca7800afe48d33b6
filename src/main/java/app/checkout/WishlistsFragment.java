/*
 * Lists the user's wishlists and lets them create or delete lists. onCreateView sets up the list
 * and a swipe listener, then loadWishList fetches the lists and rebuilds the rows from the
 * response's GiftList array. A swipe in either direction opens a yes/no dialog:
 * showDeleteConfirmation parks the list's id and row in pendingItemId and pendingPosition. A
 * positive answer in onClick passes these to delete, which sends a DELETE and removes the row
 * without waiting for the reply. The add button opens a form whose submit and cancel buttons go to
 * their own listeners.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.WishlistNameAdapter;
import app.model.WishListItem;
import app.ui.DisplayHelper;
import app.ui.PrefsHelper;
import app.ui.SwipeDismissTouchListener;
import app.util.LoadingDialog;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishlistsFragment extends BaseFragment implements DialogInterface.OnClickListener, View.OnClickListener {

    public String productId;
    public String quantity;
    public ArrayList<WishListItem> wishListItems;
    public RecyclerView recyclerView;
    public WishlistNameAdapter adapter;
    /**
     * Picks the screen title and is passed to each adapter; AddToWishListListener also skips its
     * toast and back-stack pop when it is true.
     */
    public boolean browseMode = false;
    public TextView emptyView;
    public Button addButton;
    /**
     * Shared between showDeleteConfirmation and onClick: one pending deletion is held at a time,
     * so a newer confirmation overwrites the older values.
     */
    public String pendingItemId;
    public int pendingPosition;

    /**
     * These constructors keep values in fields, not in the arguments bundle. A fragment the system
     * re-creates through the no-arg constructor therefore starts with productId and quantity null
     * and browseMode false.
     */
    @SuppressLint("ValidFragment")
    public WishlistsFragment( String productId, String quantity) {
        this.productId = productId;
        this.quantity = quantity;
    }
    @SuppressLint("ValidFragment")
    public WishlistsFragment(boolean browseMode) {
        this.browseMode = browseMode;
    }

    public WishlistsFragment() {}

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws NullPointerException if DisplayHelper.getInstance returns null; the instance
        // itself is not kept.
        Objects.requireNonNull(DisplayHelper.getInstance(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the root view's layout_ attributes have no parent to be applied
        // against.
        View v = inflater.inflate(R.layout.fragment_addtowishlist, null);

        addButton = (Button) v.findViewById(R.id.image_button);
        emptyView = (TextView)v.findViewById(R.id.noWishList);
        emptyView.setVisibility(View.GONE);
        selectNavigationItem(browseMode ? R.string.title_wish_list : R.string.select_a_wish_list);

        recyclerView = (RecyclerView)v.findViewById(R.id.rv_fragment_addtocart_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        wishListItems = new ArrayList<WishListItem>();

        // Every row may be swiped, and both directions lead to the same confirmation; the
        // callbacks only ask, and nothing is deleted until the dialog's positive button.
        SwipeDismissTouchListener touchListener =
                new SwipeDismissTouchListener(
                        recyclerView,
                        new SwipeDismissTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onDismissLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                // Each position opens its own dialog, but the pending fields hold
                                // one entry, so after the loop they name the last position
                                // visited.
                                for (int position : reverseSortedPositions) {
                                    showDeleteConfirmation(WishlistsFragment.this, wishListItems.get(position).uniqueId, position);
                                }
                            }

                            @Override
                            public void onDismissRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                for (int position : reverseSortedPositions) {
                                    showDeleteConfirmation(WishlistsFragment.this, wishListItems.get(position).uniqueId, position);
                                }
                            }
                        });
        recyclerView.addOnItemTouchListener(touchListener);
        // The load is guarded because the request and its dialog need an attached activity.
        if(isAdded() && getActivity() != null) {
            loadWishList();
        }

        addButton.setOnClickListener(this);


        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Objects.requireNonNull(DisplayHelper.getInstance(getActivity()));

    }

    public void loadWishList() {
        final LoadingDialog progressDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.pleasewait), true, true);
        Request<JSONObject> wishlistReq = new JsonObjectRequest(Request.Method.GET, "https://shop.example/wcs/resources/store/10001/wishlist/@self", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {

                    try {

                        // Clearing first makes a reload replace rows instead of appending to them.
                        wishListItems.clear();
                        // A response without GiftList shows the empty view and leaves the list
                        // empty.
                        if(!response.has("GiftList")) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);

                            JSONArray giftListArray = response.optJSONArray("GiftList");
                            for(int i = 0; i < giftListArray.length(); i++) {
                                JSONObject giftList = giftListArray.optJSONObject(i);
                                WishListItem item = new WishListItem();

                                String desc = "";
                                try {
                                    desc = giftList.getString("description");
                                } catch (Exception ex) {
                                    // description is optional
                                }
                                item.description = desc;
                                // Only description may be missing. descriptionName, registry,
                                // storeName, uniqueID, createdTime and lastUpdate use getString,
                                // which throws JSONException when a key is absent, ending the loop
                                // with the rows parsed so far.
                                item.name = giftList.getString("descriptionName");
                                String registry = giftList.getString("registry");
                                item.storeName = giftList.getString("storeName");
                                item.uniqueId = giftList.getString("uniqueID");
                                item.createdTime = giftList.getString("createdTime");
                                String lastUpdateTime = giftList.getString("lastUpdate");

                                wishListItems.add(item);
                                // The adapter is rebuilt and set on every pass, so the last pass
                                // leaves it holding the full list. With an empty GiftList array no
                                // adapter is set here and the field keeps its earlier value.
                                adapter = new WishlistNameAdapter(wishListItems, getActivity(),browseMode);
                                recyclerView.setAdapter(adapter);

                                // clickListener is static on WishlistNameAdapter, so whichever
                                // fragment loaded last receives row taps through this holder.
                                WishlistNameAdapter.clickListener = new CallbackAdapter(new CallbackHolder(WishlistsFragment.this));
                            }
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether the response was null or parsing failed, since the JSONException is
                // caught above.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(progressDialog!=null){

                    if(progressDialog.isShowing())

                        progressDialog.dismiss();
                }

                // On failure the empty view is shown while rows from an earlier load stay in the
                // list.
                emptyView.setVisibility(View.VISIBLE);

                showNetworkError(error, null, null);



            }
        }) {


            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // Tokens are read when Volley builds the request, through the fragment's current
                // activity.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("WCToken", PrefsHelper.readPref(WishlistsFragment.this.getActivity(), "WCToken"));
                headers.put("WCTrustedToken", PrefsHelper.readPref(WishlistsFragment.this.getActivity(), "WCTrustedToken"));
                return headers;
            }
        };


        wishlistReq.setShouldCache(false);
        // 5000 ms for the first attempt and one retry; with multiplier 1 the retry's timeout
        // doubles to 10000 ms.
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        wishlistReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(wishlistReq, "AL_YOUSIFI");
    }

    public static void showDeleteConfirmation(WishlistsFragment fragment,
                                              String uniqueId,
                                              int position) {
        AlertDialog dialog = fragment.createConfirmDialog(
                R.string.confirm,
                R.string.wishlist_delete_confirmation,
                R.string.yes,
                R.string.no,
                fragment);
        // createConfirmDialog can yield null; then nothing is shown and the pending fields keep
        // their old values.
        if (dialog == null) return;
        fragment.pendingItemId = uniqueId;
        fragment.pendingPosition = position;
        dialog.show();
    }

    /**
     * The dialog is cancelled for every button; only BUTTON_POSITIVE goes on to delete the pending
     * list.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (which != DialogInterface.BUTTON_POSITIVE) return;
        delete(pendingItemId, pendingPosition);
    }

    /**
     * The row is removed locally right after the request is queued, before any reply, and both
     * listeners get the loading dialog to close. position must still index the same list in
     * wishListItems and the adapter, or a different row is removed.
     */
    private void delete(String uniqueId,
                        int position) {
        LoadingDialog loadingDialog = LoadingDialog.show(getActivity(), "Connecting", true, true);
        Request<JSONObject> request = new WishlistDeleteRequest(this, Request.Method.DELETE,
                "https://shop.example/wcs/resources/store/10001/wishlist/" + uniqueId,
                null,
                new WishlistDeletedListener(this, loadingDialog),
                new WishlistDeleteErrorListener(this, loadingDialog)
                );
        request.setShouldCache(false);
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        request.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, "AL_YOUSIFI");
        // Both the backing list and the adapter are updated, then the whole list is redrawn.
        wishListItems.remove(position);
        adapter.removeItem(position);
        adapter.notifyDataSetChanged();

    }

    @Override public void onClick(View v) {
        // Only the add button is handled: the form's submit goes to WishlistSubmitListener with
        // both text fields and the dialog, and cancel goes to DismissClickListener.
        if(v.getId() == R.id.image_button) {

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fragment_addtowishlist_dialog_addwishlist);

            final EditText etName = (EditText) dialog.findViewById(R.id.etName);
            final EditText etDescription = (EditText) dialog.findViewById(R.id.etDescription);
            Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

            btnSubmit.setOnClickListener(new WishlistSubmitListener(this, etName, etDescription, dialog));

            btnCancel.setOnClickListener(new DismissClickListener(this, dialog));

            dialog.show();

        }
    }

    /**
     * What CallbackAdapter holds for WishlistNameAdapter, which reads the fragment from it on a row
     * tap.
     */
    public static class CallbackHolder {
        public final WishlistsFragment fragment;

        public CallbackHolder(WishlistsFragment fragment) {
            this.fragment = fragment;
        }
    }
}
