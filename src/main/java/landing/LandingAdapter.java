/*
 * Feeds the landing page RecyclerView from a list of sections, choosing a holder by each section's
 * viewType: 1 is the image carousel, 2 a single tappable banner, and any other value a titled
 * horizontal product row. The carousel holder is created once and reused, and its first bind
 * builds the pager adapter and starts the CarouselAutoScroller on the adapter's handler; the
 * fragment later removes and reposts that runnable on pause and resume. Taps on banners and row
 * items go to the click listener given at construction.
 */
package landing;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import app.adapter.ImagePagerAdapter;
import app.ui.DisplayHelper;

import java.util.ArrayList;

public class LandingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public Activity context;
    public ArrayList<LandingSection> sections;
    /**
     * Created on the first carousel bind from that section's items; the scroller reads its page
     * count.
     */
    public ImagePagerAdapter carouselAdapter;
    /**
     * Handler on the constructing thread's looper that schedules the carousel auto-scroll.
     */
    public final Handler handler;
    /**
     * Current carousel page, advanced and wrapped by the scroller.
     */
    public int carouselPosition = 0;
    /**
     * Assigned by the CarouselViewHolder constructor, so it refers to the one carousel pager.
     */
    public ViewPager viewPager;
    public Runnable autoScrollRunnable;
    /**
     * Single carousel holder, returned for every viewType 1 request so the layout is inflated and
     * the pager set up only once.
     */
    public CarouselViewHolder carouselHolder;
    public View.OnClickListener clickListener;
    public Point screenSize;

    @Override
    public int getItemViewType(int position) {
        return sections.get(position).viewType;
    }

    public class CarouselViewHolder extends RecyclerView.ViewHolder {

        public WormDotsIndicator dotsIndicator;
        /**
         * Set after the first bind so later binds neither replace the pager adapter nor post a
         * second scroller.
         */
        public boolean bound;

        public CarouselViewHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
            dotsIndicator = (WormDotsIndicator) itemView.findViewById(R.id.worm_dots_indicator);
        }

        // the adapter that owns this holder, used by the auto-scroll runnable
        LandingAdapter getAdapter() {
            return LandingAdapter.this;
        }

    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.cat_img);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

    }

    public class RowViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ProductListItemAdapter innerAdapter;
        public RecyclerView horizontalList;

        public RowViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.txtTitle);
            horizontalList = (RecyclerView) itemView.findViewById(R.id.horizontal_list);
            // The layout manager and inner adapter use the outer adapter's context, click listener
            // and screen size, which the constructor sets before any holder exists.
            horizontalList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            innerAdapter = new ProductListItemAdapter(context, clickListener, screenSize);
            horizontalList.setAdapter(innerAdapter);

        }
    }

    public LandingAdapter(Activity context, ArrayList<LandingSection> sections, View.OnClickListener clickListener) {
        this.context = context;
        this.sections = sections;
        this.clickListener = clickListener;
        handler = new Handler();
        // Screen size used for banner heights and passed to each row's inner adapter.
        this.screenSize = DisplayHelper.getInstance(context).getDisplaySize();
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 1) {
            if (carouselHolder == null) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_landing_carousel, parent, false);
                carouselHolder = new CarouselViewHolder(itemView);
            }
            return carouselHolder;
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_landing_banner, parent, false);
            return new BannerViewHolder(itemView);
        }

        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_landing_row, parent, false);
        return new RowViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof CarouselViewHolder) {
            CarouselViewHolder carouselViewHolder = (CarouselViewHolder) holder;
            LandingSection sec = sections.get(position);
            if (!carouselViewHolder.bound) {
                carouselAdapter = new ImagePagerAdapter(context, sec.items);
                autoScrollRunnable = new CarouselAutoScroller(carouselViewHolder);


                viewPager.setAdapter(carouselAdapter);
                carouselViewHolder.dotsIndicator.setViewPager(viewPager);
                // The first scroll comes three seconds after binding; the scroller then reposts
                // itself.
                handler.postDelayed(autoScrollRunnable, 3000);
                carouselViewHolder.bound = true;
            }
        } else if (holder instanceof BannerViewHolder) {

            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            LandingSection sec = sections.get(position);
            // Section 10 gets half the screen width as height, others a quarter: on a
            // 1080-pixel-wide screen, 540 or 270.
            bannerViewHolder.imageView.getLayoutParams().height = sec.sectionId == 10 ? screenSize.x/2 : screenSize.x/4 ;
            bannerViewHolder.imageView.setOnClickListener(clickListener);
            // The tag carries the banner's first item so the fragment's click handler can route
            // the tap.
            bannerViewHolder.imageView.setTag(sec.items.get(0));

            ((AppController) context.getApplication()).loadImageDefault(context, sec.items.get(0).imageUrl, bannerViewHolder.imageView, null);

        } else if (holder instanceof RowViewHolder) {
            RowViewHolder row = (RowViewHolder) holder;
            LandingSection sec = sections.get(position);
            row.titleView.setText(sec.title);
            // Items, header flag and title are refreshed on every bind, since row holders are
            // recycled between sections.
            row.innerAdapter.setItems(sec.items);
            row.innerAdapter.showHeader = sec.showHeader;
            row.innerAdapter.notifyDataSetChanged();

        }

    }

}
