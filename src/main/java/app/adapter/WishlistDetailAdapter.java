/*
 * Binds wishlist products into RecyclerView rows showing name, short description, quantity, price
 * and thumbnail, and turns taps on those rows into actions. Tapping the add-to-cart label posts
 * the row's product and quantity as a one-item order to the cart endpoint through Volley, and the
 * fragment holds the loading dialog that the response listeners read. Tapping any other wired view
 * opens the product's details. Taps do nothing until the static clickListener is set, and they
 * read row data from the fragment's items list by adapter position, not from this adapter's own
 * list.
 */
package app.adapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.checkout.WishlistAddToCartListener;
import app.checkout.WishlistAddToCartErrorListener;
import app.checkout.WishlistAddToCartRequest;
import app.checkout.WishlistDetailFragment;

import app.util.LoadingDialog;

import app.model.WishlistProduct;

public class WishlistDetailAdapter extends RecyclerView.Adapter {
    public ArrayList<WishlistProduct> items;
    public Context context;
    /**
     * Static and shared by all instances. onClick casts it to WishlistDetailFragment.ItemClickHandler,
     * so other listener types throw ClassCastException.
     */
    public static OnWishlistProductClickListener clickListener;

    /**
     * Declares no methods, so clickListener is only useful through the cast in onClick.
     */
    public interface OnWishlistProductClickListener {

    }

    // Custom ViewHolder provides a direct reference to each of the Views within a data item
    public class WishlistDetailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView, shortDescView, priceView,quantityView,addToCartView;
        public ImageView imageView;
        public LinearLayout itemLayout;

        public WishlistDetailHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.wishlistItemName);
            shortDescView = (TextView) itemView.findViewById(R.id.wishlistItemShortDesc);
            imageView=(ImageView)itemView.findViewById(R.id.img_product);
            priceView = (TextView) itemView.findViewById(R.id.wishlistPrice);
            quantityView = (TextView) itemView.findViewById(R.id.wishlistQuantity);
            addToCartView = (TextView) itemView.findViewById(R.id.txt_addtocart);

            CardView cardView = (CardView) itemView.findViewById(R.id.cv);

            itemLayout=(LinearLayout)itemView.findViewById(R.id.layout_wishlistitem);

            // The add-to-cart label and the four content views share this one handler, which tells
            // them apart by view id in onClick.
            addToCartView.setOnClickListener(this);
            imageView.setOnClickListener(this);
            nameView.setOnClickListener(this);
            shortDescView.setOnClickListener(this);
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // pos indexes the fragment's items list below, so that list has to be in the same
                // order as this adapter's rows.
                int pos = getAdapterPosition();
                WishlistDetailFragment fragment=((WishlistDetailFragment.ItemClickHandler) clickListener).fragment;
                if(view.getId()==R.id.txt_addtocart)
                {
                    // Both values are read as strings and go into the request body unchanged.
                    String productId=fragment.items.get(pos).uniqueId;
                    String quantity=((WishlistDetailFragment.ItemClickHandler) clickListener).fragment.items.get(pos).quantity;
                    // The dialog is stored on the fragment instead of being passed to the
                    // listeners, which read it from there.
                    fragment.progressDialog= LoadingDialog.show(fragment.getActivity(),true,fragment);
                    String url= "https://www.shop.example/wcs/resources/store/10001/cart";

                    // Builds a body of the form {"orderItem":[{"productId":..., "quantity":...}]},
                    // one order item per tap.
                    JSONObject mainObj = new JSONObject();

                    try
                    {

                        JSONArray arr=new JSONArray();
                        JSONObject obj=new JSONObject();
                        obj.put("productId", productId);
                        obj.put("quantity", quantity);
                        arr.put(obj);
                        mainObj.put("orderItem",arr);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    Log.d("SHOP_APP","object "+mainObj);



                    // The fragment is handed to the request and to both listeners, so the response
                    // path can reach the dialog stored on it above.
                    WishlistAddToCartRequest request = new WishlistAddToCartRequest(fragment,Request.Method.POST,  url, mainObj, new WishlistAddToCartListener(fragment), new WishlistAddToCartErrorListener(fragment));
                    // retry policy: 30 s timeout, one retry, backoff multiplier 1.0
                    request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));

                    AppController.getInstance().addToRequestQueue(request, "SHOP_APP");

                }
                else
                {
                    // Covers the image, name, short description and item layout, which open
                    // product details by the parent product id, with "wishlist" passed as the
                    // source.
                    String parentProductId=((WishlistDetailFragment.ItemClickHandler) clickListener).fragment.items.get(pos).parentProductId;
                    ((WishlistDetailFragment.ItemClickHandler) clickListener).fragment.openProductDetails(parentProductId,"wishlist");

                }

            }
        }
    }

    public WishlistDetailAdapter(ArrayList<WishlistProduct> data, Context context) {
        this.items = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false so the RecyclerView attaches the row itself, while the parent's
        // layout params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_wishlist_detail, viewGroup, false);

        return new WishlistDetailHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        WishlistDetailHolder holder = (WishlistDetailHolder) viewHolder;
        holder.nameView.setText(items.get(position).name);
        holder.shortDescView.setText(items.get(position).shortDescription);
        // The qty label and the quantity, set anew on each bind. Null shows "-", and every "."
        // plus digits is stripped, e.g. "2.0" becomes "2" and "1.50" becomes "1".
        holder.quantityView.setText(context.getResources().getString(R.string.qty)+" "+( items.get(position).quantity==null? "-":(items.get(position).quantity.contains(".")? items.get(position).quantity.replaceAll("\\.\\d+",""):items.get(position).quantity)));

        // price must be a numeric string, because Double.parseDouble throws on null or non-numeric
        // text.
        BigDecimal value=new BigDecimal(Double.parseDouble(items.get(position).price));

        // "%.3f" with Locale.ENGLISH always gives three decimals and a '.' separator, e.g. price
        // "12.5" shows as the Rs string, a space and "12.500".
        holder.priceView.setText(context.getResources().getString(R.string.Rs)+" "+String.format(Locale.ENGLISH,"%.3f",value));
        AppController appInstance = (AppController) context.getApplicationContext();
        // thumbnail is a path joined onto the host, loaded into the row's image view with null as
        // the last argument.
        appInstance.loadImageDefault(context,"https://www.shop.example"+items.get(position).thumbnail,holder.imageView, null);

    }
}
