/*
 * Shows wishlists as RecyclerView rows with the creation date, name, description, a 1-based count
 * label and an add label that can be hidden. A tap reaches the WishlistsFragment through the
 * static clickListener, cast to CallbackAdapter and its delegate. In add mode it sends a PUT
 * carrying the fragment's pending productId and quantity to the tapped wishlist and passes the
 * loading dialog straight to both listeners. In browse mode it swaps in a WishlistDetailFragment
 * through HomeActivity. Binding reads this adapter's items, while taps read fragment.wishListItems
 * by adapter position, so both lists need the same order.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.checkout.AddToWishlistErrorListener;
import app.checkout.AddToWishlistRequest;
import app.checkout.AddToWishListListener;
import app.checkout.CallbackAdapter;
import app.checkout.WishlistsFragment;
import app.checkout.WishlistDetailFragment;

import app.util.LoadingDialog;

import app.model.WishListItem;

/**
 * Lists the user's wishlists. Tapping a row either adds to that wishlist or opens it, depending on
 * the fragment's browseMode.
 */
public class WishlistNameAdapter extends RecyclerView.Adapter {
    public ArrayList<WishListItem> items;
    public Context context;
    public static OnWishlistItemClickListener clickListener;
    /**
     * Fixed at construction. When true, onBindViewHolder hides the add label on every row.
     */
    public boolean hideAddButton;

    public interface OnWishlistItemClickListener {

    }



    // Custom ViewHolder provides a direct reference to each of the Views within a data item
    public class WishlistNameHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView, descriptionView, dateView,countView,addView;


        public WishlistNameHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.wishlistName);
            descriptionView = (TextView) itemView.findViewById(R.id.wishlistDescription);
            dateView = (TextView) itemView.findViewById(R.id.wishlistCreateon);
            countView=(TextView)itemView.findViewById(R.id.wish_list_count);
            addView=(TextView)itemView.findViewById(R.id.wish_list_add);


            CardView cardView = (CardView) itemView.findViewById(R.id.cv);

            // The whole row is the only click target, and the inner text views get no listeners of
            // their own.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // pos indexes fragment.wishListItems below, not this adapter's items.
                int pos = getAdapterPosition();
                CallbackAdapter callbackAdapter =(CallbackAdapter) clickListener;
                WishlistsFragment fragment=callbackAdapter.delegate.fragment;
                // When not in browse mode, the tap adds to the tapped wishlist. In browse mode it
                // opens that wishlist's details.
                if(!fragment.browseMode)
                {
                    // This dialog goes straight to both the success and the error listener, rather
                    // than being stored on the fragment.
                    LoadingDialog progressDialog = LoadingDialog.show(fragment.getActivity(), "Connecting", true, true);

                    // The body has the form {"item":[{"productId":..., "quantityRequested":...}]}
                    // and takes the product and quantity the fragment holds for the pending add.
                    JSONObject mainObj = new JSONObject();

                    try
                    {

                        JSONArray arr=new JSONArray();
                        JSONObject obj=new JSONObject();
                        obj.put("productId", fragment.productId);
                        obj.put("quantityRequested", fragment.quantity);
                        arr.put(obj);
                        mainObj.put("item",arr);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Log.d("SHOP_APP","mainObj "+mainObj);
                    // The tapped wishlist's uniqueId goes in the path and addItem=true in the
                    // query, and the request is sent as PUT.
                    String url= "https://www.shop.example/wcs/resources/store/10001/wishlist/"+fragment.wishListItems.get(pos).uniqueId+"?addItem=true";
                    Log.d("SHOP_APP","addWishList "+url);
                    // The success listener receives pos along with the fragment and the dialog.
                    AddToWishlistRequest request = new AddToWishlistRequest(fragment, Request.Method.PUT, url, mainObj, new AddToWishListListener(fragment,pos,progressDialog), new AddToWishlistErrorListener(fragment, progressDialog));
                    AppController.getInstance().addToRequestQueue(request, "SHOP_APP");

                }
                else
                {
                    // The fragment's activity must be a HomeActivity, or the cast on the next line
                    // throws ClassCastException.
                    String name=fragment.wishListItems.get(pos).name;
                    ((HomeActivity) fragment.getActivity()).replaceFragment(new WishlistDetailFragment(fragment.wishListItems.get(pos).uniqueId,name), true);

                }

            }
        }
    }

    public WishlistNameAdapter(ArrayList<WishListItem> data, Context context, boolean hideAddButton) {
        this.items = data;
        this.context = context;
        this.hideAddButton=hideAddButton;
    }

    /** The caller has already removed the row's item from the list: this only updates the view. */
    public void removeItem(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.list_item_wishlist_name, viewGroup, false);

        return new WishlistNameHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        WishlistNameHolder holder = (WishlistNameHolder) viewHolder;
        // Keeps the part before the first "T", so "YYYY-MM-DDThh:mm:ss" shows as "YYYY-MM-DD".
        // Without a "T" the whole string shows, and a null createdTime throws.
        String[] dates= items.get(position).createdTime.split("T");
        holder.dateView.setText(dates[0]);
        holder.nameView.setText(items.get(position).name);
        holder.descriptionView.setText(items.get(position).description);
        // The add label is hidden on every row when the adapter was built with hideAddButton true.
        if(hideAddButton)
        {
            // Nothing sets the label back to visible. That holds because hideAddButton is the same
            // for every row, so a recycled holder never needs it shown again.
            holder.addView.setVisibility(View.GONE);
        }
        Log.v("position = "," = "+position);
        // Positions start at 0, so the first row shows the wishlist title string followed by ":
        // 1".
        int count=position+1;

        holder.countView.setText(context.getResources().getString(R.string.title_wish_list)+": "+count);
    }
}
