/*
 * Binds the LandingItem objects in items to tiles inflated from one layout, each a third of the
 * screen width when that width is known. onBindViewHolder loads the image through AppController,
 * tags and wires it, then picks the price lines and badges from showHeader, isBundleAdapter and
 * the item's fields. setItems replaces the list without notifying the RecyclerView, so a refresh
 * must follow it.
 */
package landing;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Horizontal product tiles of a landing row and of the product page (related and bundle items).
 * Each tile's image (id cat_img) carries its LandingItem as tag and sends clicks to the listener;
 * bundle tiles are not clickable.
 */
public class ProductListItemAdapter extends RecyclerView.Adapter<ProductListItemAdapter.TileHolder> {

    private static final String HOST = "https://www.shop.example";

    public final Context context;
    public final View.OnClickListener clickListener;
    public final Point screenSize;
    /**
     * setItems swaps a null argument for an empty list, which getItemCount relies on.
     */
    public ArrayList<LandingItem> items = new ArrayList<LandingItem>();
    // Set from LandingSection.showHeader: the row's tiles show names only, no prices.
    public boolean showHeader;
    public boolean isBundleAdapter;

    public ProductListItemAdapter(Context context, View.OnClickListener clickListener, Point screenSize) {
        this.context = context;
        this.clickListener = clickListener;
        this.screenSize = screenSize;
    }

    public void setItems(ArrayList<LandingItem> items) {
        this.items = items == null ? new ArrayList<LandingItem>() : items;
    }

    public class TileHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView priceView;
        public TextView oldPriceView;
        public ImageView cashbackView;
        public ImageView giftView;

        public TileHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.cat_img);
            titleView = (TextView) itemView.findViewById(R.id.txtTitle);
            priceView = (TextView) itemView.findViewById(R.id.txtPrice);
            oldPriceView = (TextView) itemView.findViewById(R.id.txtOldPrice);
            cashbackView = (ImageView) itemView.findViewById(R.id.img_cashback);
            giftView = (ImageView) itemView.findViewById(R.id.img_gift);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_landing_product, parent, false);
        // Only a positive screen width overrides the layout width: 1080 px gives 360 px tiles, and
        // 1000 px gives 333 with the remainder dropped.
        if (screenSize != null && screenSize.x > 0) {
            // Three tiles fill the screen width.
            view.getLayoutParams().width = screenSize.x / 3;
        }
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        LandingItem item = items.get(position);
        AppController app = (AppController) context.getApplicationContext();

        // Landing items keep the image path without the host; bundle items have a full URL.
        String url = item.imageUrl == null ? "" : item.imageUrl;
        // A relative path is prefixed with HOST. Anything starting with "http", https included,
        // stays as it is, and a null URL becomes HOST alone.
        if (!url.startsWith("http")) {
            url = HOST + url;
        }
        app.loadImageDefault(context, url, holder.imageView, null);
        // Tag and listener are set on every bind because holders are recycled across positions.
        holder.imageView.setTag(item);
        if (isBundleAdapter) {
            // setOnClickListener(null) leaves the view clickable, so clickability is turned off
            // separately.
            holder.imageView.setOnClickListener(null);
            holder.imageView.setClickable(false);
        } else {
            holder.imageView.setOnClickListener(clickListener);
        }

        holder.titleView.setText(item.title);
        // The price is hidden for header rows and for a listPrice of zero or less. Shown prices
        // have three decimals, so 12.5 becomes 12.500.
        if (showHeader || item.listPrice <= 0) {
            holder.priceView.setVisibility(View.GONE);
        } else {
            holder.priceView.setVisibility(View.VISIBLE);
            holder.priceView.setText(context.getString(R.string.Rs) + " "
                    + String.format(Locale.ENGLISH, "%.3f", item.listPrice));
        }
        // price holds the "Display" price (before the offer), listPrice the one paid: the higher
        // one is shown struck through.
        if (holder.priceView.getVisibility() == View.VISIBLE && item.price > item.listPrice) {
            // Reading the price view's visibility reuses the decision above, so no old price
            // appears beside a hidden price. For example, price 15 with listPrice 12 shows 12.000
            // and a struck-through 15.000.
            holder.oldPriceView.setVisibility(View.VISIBLE);
            holder.oldPriceView.setText(context.getString(R.string.Rs) + " "
                    + String.format(Locale.ENGLISH, "%.3f", item.price));
            holder.oldPriceView.setPaintFlags(holder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Hiding the view here clears an old price left by the holder's previous item.
            holder.oldPriceView.setVisibility(View.GONE);
        }

        // Badges are shown or hidden on every bind for the same recycling reason; their images
        // load only when shown.
        holder.cashbackView.setVisibility(item.hasCashBack ? View.VISIBLE : View.GONE);
        if (item.hasCashBack) {
            app.loadImage(context, HOST + "/wcsstore/STORE/images/m-cashback.png", holder.cashbackView, null);
        }
        holder.giftView.setVisibility(item.hasGift ? View.VISIBLE : View.GONE);
        if (item.hasGift) {
            app.loadImage(context, HOST + "/wcsstore/STORE/images/m_free.png", holder.giftView, null);
        }
    }
}
