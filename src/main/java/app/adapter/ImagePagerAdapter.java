/*
 * Supplies the pages of a ViewPager, each an inflated layout holding one image loaded with
 * Picasso. It runs in one of two modes chosen by useList: landing items, whose images navigate on
 * tap, or a plain array of URLs with no tap handling. Pages are added to the container when
 * created and removed by destroyItem, and the page view itself is the key object the pager tracks.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.checkout.ProductDetailFragment;
import app.checkout.ProductListFragment;
import landing.LandingItem;

public class ImagePagerAdapter extends PagerAdapter {

    public Context context;
    public String[] urls;
    /**
     * Stays true for the items constructor; only the URL-array constructor sets it, so count and
     * pages read from the matching source.
     */
    public boolean useList = true;
    public ArrayList<LandingItem> items;

    public ImagePagerAdapter(Context context , ArrayList<LandingItem> items) {
        this.context = context;
        this.items = items;
    }

    public ImagePagerAdapter(Context context , String[] imgUrls, boolean useList) {
        this.context = context;
        this.urls = imgUrls;
        this.useList = useList;
    }

    @Override
    public int getCount() {
        if(useList) {
            return items.size();
        }
        else {
            return urls.length;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so it can be added explicitly; the pager expects
        // instantiateItem to place its page in the container.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.content_iamge_adapter, container, false);
        container.addView(layout);

        final ImageView imageView = layout.findViewById(R.id.ivContentImageAdapter);
        if(useList) {
            final LandingItem item = items.get(position);
            // Picasso loads the image asynchronously with no callback, so the page is returned
            // before the image appears.
            Picasso.with(context).load(item.imageUrl).into(imageView,null);
            // The tag is what a search item's tap reads: its search term.
            imageView.setTag(item.catalogId);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items marked not clickable ignore taps entirely.
                    if(!item.clickable) {
                        return;
                    }

                    // Kinds are checked in this order and only the first match navigates; the
                    // context must be a HomeActivity for the cast to work.
                    if(item.isContentSpot()) {
                        ((HomeActivity) context).replaceFragment(new ProductDetailFragment(item.catalogId , "Content Spot"), true);
                    }

                    else if(item.isSearch()) {
                        // Reads the tag set above, so a blank catalog id means a search with no
                        // term, and nothing opens.
                        if (v.getTag().toString().trim().equals("")) {
                            return;
                        }

                        ((HomeActivity) context).replaceFragment(new ProductListFragment(item.catalogId, "SEARCH") , true);
                    }

                    else if(item.isBanner()) {
                        ((HomeActivity) context).replaceFragment(new ProductListFragment(item.catalogId, null) , true);
                    }
                    else {
                        // Any other kind of item does nothing on tap.
                        return;
                    }
                }
            });
        }
        else {
            // URL mode sets no listener, so these pages do not react to taps.
            Picasso.with(context).load(urls[position]).into(imageView,null);
        }
        // The page view is returned as the key object, which isViewFromObject compares by identity
        // and destroyItem removes.
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }
}
