/*
 * Adds swipe-to-dismiss to RecyclerView rows, with both touch entry points running every event
 * through handleTouch. A press hit-tests the touched child and checks canDismiss, a move past the
 * touch slop starts a horizontal drag that shifts and fades the row, and a release either
 * dismisses on a long drag or matching fling or slides the row back. A dismissed row slides off,
 * then shrinks through HeightUpdateListener while DismissAnimationListener, sharing this object's
 * public batch fields, reports positions once all concurrent dismissals end.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SwipeDismissTouchListener implements RecyclerView.OnItemTouchListener {
    /**
     * The callback interface used by {@link SwipeDismissTouchListener} to inform its client
     * about a successful dismissal of one or more list item positions.
     */
    public interface DismissCallbacks {
        /**
         * Called to determine whether the given position can be dismissed.
         */
        boolean canDismiss(int position);

        /**
         * Called when an item has been dismissed to the right.
         */
        void onDismissRight(RecyclerView recyclerView, int[] reverseSortedPositions);

        /**
         * Called when an item has been dismissed to the left.
         */
        void onDismissLeft(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    // Cached ViewConfiguration and system-wide constant values
    public int minFlingVelocity;
    public int maxFlingVelocity;
    public long animationDuration;
	public int slop;
    /**
     * Starts below 2 so handleTouch re-reads the list width on each event until a real width is
     * known.
     */
    public int viewWidth = 1;

    // Fixed properties
    public RecyclerView recyclerView;
    public DismissCallbacks callbacks;

    // Transient properties
    public List<PendingDismiss> pendingDismisses = new ArrayList<PendingDismiss>();
    /**
     * Swipe-off animations begun whose collapse has not yet ended; DismissAnimationListener
     * decrements it.
     */
    public int pendingAnimations = 0;
    /**
     * Position currently being dismissed; presses on it are ignored until the batch resets this to
     * -1.
     */
    public int dismissedPosition = -1;
    /**
     * True only while the user drags the list itself, which blocks starting or moving a swipe.
     */
    public boolean scrolling;

    // Transient properties
    public float downX;
    public float downY;
    public boolean swiping;
    /**
     * Equals plus or minus slop so the row starts moving from zero instead of jumping by the slop.
     */
    public int swipeOffset;
    public VelocityTracker velocityTracker;
    public int pendingPosition;
    /**
     * Set on release and read by DismissAnimationListener to choose the reporting direction.
     */
    public float deltaX;
    public View downView;
    public float originalAlpha;

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given list view.
     *
     * @param recyclerView The list view whose items should be dismissable.
     * @param callbacks    The callback to trigger when the user has indicated that she would
	 *                     like to dismiss one or more list items.
	 */
    public SwipeDismissTouchListener(RecyclerView recyclerView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        this.slop = vc.getScaledTouchSlop();
        // Scaled up sixteenfold so only fast flings count; with a system minimum of 50 px/s a
        // fling needs 800.
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.animationDuration = recyclerView.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
        
        // Replaces any scroll listener already set on the list, because this older setter keeps
        // only one.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
        	@Override
        	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        		scrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING;
        	}

        	@Override
        	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        	}
        });
    }

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		// True only during an active swipe move, which makes the RecyclerView send the rest of the
		// gesture to onTouchEvent.
		return handleTouch(e);
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		handleTouch(e);
	}

	public final boolean handleTouch(MotionEvent motionEvent){
        // Read here rather than in the constructor since the list may not be laid out then; a zero
        // width keeps being re-read.
        if (viewWidth < 2) {
            viewWidth = recyclerView.getWidth();
        }
		
		switch (motionEvent.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// annotate the down view
				if (!scrolling) 
				{
					// Find the child view that was touched (perform a hit test)
					Rect rect = new Rect();
					int childCount = recyclerView.getChildCount();
					int[] listViewCoordinates = new int[2];
					
					recyclerView.getLocationOnScreen(listViewCoordinates);
					// Raw screen coordinates minus the list's screen origin give list-local points
					// comparable to each child's hit rect.
					int x = (int)motionEvent.getRawX() - listViewCoordinates[0];
					int y = (int)motionEvent.getRawY() - listViewCoordinates[1];
					
					for (int i = 0; i < childCount; i++)
					{
						View child = recyclerView.getChildAt(i);
						child.getHitRect(rect);
						if (rect.contains(x, y))
						{
							downView = child;
							break;
						}
					}
					
					// Skips the row whose dismiss is already running.
					if (downView != null && this.dismissedPosition != recyclerView.getChildAdapterPosition(downView))
					{
						originalAlpha = downView.getAlpha();
						downX = motionEvent.getRawX();
						downY = motionEvent.getRawY();
						pendingPosition = recyclerView.getChildAdapterPosition(downView);
						if (callbacks.canDismiss(pendingPosition))
						{
							// Only a dismissable row gets a tracker; without one, the cancel, up
							// and move cases stop at once.
							velocityTracker = VelocityTracker.obtain();
							velocityTracker.addMovement(motionEvent);
						}
						else
						{
							this.downView = null;
						}
					}
				}
				
				// Never claims the press, so taps and list scrolling still work.
				return false;
				
			case MotionEvent.ACTION_CANCEL:
				
				if (velocityTracker == null)
				{
					break;
				}

				if (downView != null && swiping)
				{
					// cancel
					downView.animate().translationX(0).alpha(originalAlpha).setDuration(animationDuration).setListener(null);
				}
				velocityTracker.recycle();
				velocityTracker = null;
				downX = 0;
				downY = 0;
				downView = null;
				pendingPosition = RecyclerView.NO_POSITION;
				swiping = false;
				break;
			case MotionEvent.ACTION_UP:
				if (velocityTracker == null)
				{
					break;
				}

				deltaX = motionEvent.getRawX() - downX;
				velocityTracker.addMovement(motionEvent);
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = velocityTracker.getXVelocity();
				float absVelocityX = Math.abs(velocityX);
				float absVelocityY = Math.abs(velocityTracker.getYVelocity());
				boolean dismiss = false;
				boolean dismissRight = false;
				// Dismisses on distance, where an integer viewWidth of 1080 needs more than 540
				// px, or else on a fling within the speed limits, more horizontal than vertical
				// and in the drag's direction; both need an active swipe.
				if (Math.abs(deltaX) > viewWidth / 2 && swiping)
				{
					dismiss = true;
					dismissRight = deltaX > 0;
				}
				else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX && swiping)
				{
					// dismiss only if flinging in the same direction as dragging
					dismiss = (velocityX < 0) == (deltaX < 0);
					dismissRight = velocityTracker.getXVelocity() > 0;
				}
				// Also needs a valid row not already being dismissed; otherwise the row springs
				// back.
				if (dismiss && RecyclerView.NO_POSITION != pendingPosition && pendingPosition != dismissedPosition)
				{
					// dismiss
					final View downView = this.downView; // downView gets nulled below, before the animation ends
					final int currentDismissedPosition = pendingPosition;
					dismissedPosition = currentDismissedPosition;
					pendingAnimations++;
					downView.animate().translationX(dismissRight ? viewWidth : -viewWidth).alpha(0).setDuration(animationDuration).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation){
							// Collapse the item's height
							final ViewGroup.LayoutParams layoutParams = downView.getLayoutParams();
							// Keeps the layout value, which may be a constant like WRAP_CONTENT,
							// so the row can be restored after collapsing.
							final int originalHeight = layoutParams.height;

							ValueAnimator animator = ValueAnimator.ofInt(downView.getHeight(), 1).setDuration(animationDuration);
							animator.addListener(new DismissAnimationListener(SwipeDismissTouchListener.this,originalHeight));
							animator.addUpdateListener(new HeightUpdateListener(SwipeDismissTouchListener.this,layoutParams,downView));

							// Queued before start so the entry exists when the collapse ends and
							// the batch is processed.
							pendingDismisses.add(new PendingDismiss(currentDismissedPosition, downView));
							animator.start();
						}
					});
				}
				else
				{
					// cancel
					downView.animate().translationX(0).alpha(originalAlpha).setDuration(animationDuration).setListener(null);
				}
				velocityTracker.recycle();
				velocityTracker = null;
				downX = 0;
				downY = 0;
				downView = null;
				pendingPosition = RecyclerView.NO_POSITION;
				swiping = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves are ignored without a tracked press or while the list is being dragged.
				if (velocityTracker == null || scrolling)
				{
					break;
				}

				velocityTracker.addMovement(motionEvent);
				float deltaX = motionEvent.getRawX() - downX;
				float deltaY = motionEvent.getRawY() - downY;
				if (!swiping)
				{
					// Swipe starts when horizontal travel exceeds slop and vertical is under half
					// of it: slop 24, dx 30, dy 10 starts one because 10 < 15.
					if (Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2)
					{
						swiping = true;
						swipeOffset = (deltaX > 0 ? slop : -slop);
					}
				}
				if (swiping)
				{
					downView.setTranslationX(deltaX - swipeOffset);
					// Fades linearly with distance, clamped between 0 and the starting alpha:
					// alpha 1, width 1080, dx 540 gives 0.5.
					downView.setAlpha(Math.max(0f, Math.min(originalAlpha, originalAlpha * (1f - Math.abs(deltaX) / viewWidth))));
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * One row waiting for the batch report, holding its adapter position and view.
	 */
	public class PendingDismiss implements Comparable {
        public int position;
        public View view;
        
		public PendingDismiss(int position, View view) {
            this.position = position;
            this.view = view;
        }
        
		/**
		 * Descending order: for positions 3 and 7, the row at 7 sorts first, so the report lists
		 * the highest position first.
		 */
		@Override
		public int compareTo(Object other) {
			// Sort by descending position
			return ((PendingDismiss)other).position - position;
		}
	}

}
