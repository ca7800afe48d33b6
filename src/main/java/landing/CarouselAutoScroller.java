/*
 * Advances the landing carousel one page every three seconds by reposting itself on the adapter's
 * handler, until the fragment removes it from that handler.
 */
package landing;

public class CarouselAutoScroller implements Runnable {
    public final LandingAdapter.CarouselViewHolder holder;

    @Override
    public void run() {
        LandingAdapter adapter = holder.getAdapter();
        int length = adapter.carouselAdapter.getCount();
        int lastPosition = adapter.carouselPosition;

        int newPosition = 0;
        // Wraps back to page 0 after the last page.
        if (length - 1 <= lastPosition)
            newPosition = 0;
        else
            newPosition = lastPosition + 1;
        // With 4 pages, position 3 becomes 0 and position 1 becomes 2; an empty pager stays at 0.
        adapter.carouselPosition = newPosition;
        adapter.viewPager.setCurrentItem(adapter.carouselPosition, true);
        adapter.handler.postDelayed(this, 3000l);
    }

    public CarouselAutoScroller(LandingAdapter.CarouselViewHolder holder) {
        this.holder = holder;
    }
}
