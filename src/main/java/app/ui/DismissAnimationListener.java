/*
 * Finishes each height-collapse animation of a swipe-dismissed row and, once the last outstanding
 * one ends, reports all collected positions at once through the owning touch listener's callbacks.
 * It reads and changes that listener's public fields directly: the pendingAnimations count, the
 * pendingDismisses list, deltaX for direction, and the pending and dismissed positions. After
 * reporting, it restores each collapsed view's height and look and empties the batch.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

public class DismissAnimationListener extends AnimatorListenerAdapter {
    public final SwipeDismissTouchListener touchListener;
    public final int height;

    public DismissAnimationListener(SwipeDismissTouchListener touchListener, int height) {
        this.touchListener = touchListener;
        this.height = height;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Each swipe raises this count before its animation starts, so it reaches zero only after
        // the last concurrent dismiss has finished collapsing.
        --touchListener.pendingAnimations;
        if (touchListener.pendingAnimations == 0) {
            // No active animations, process all pending dismisses.
            // Sort by descending position
            Collections.sort(touchListener.pendingDismisses);

            int[] dismissPositions = new int[touchListener.pendingDismisses.size()];
            for (int i = touchListener.pendingDismisses.size() - 1; i >= 0; i--) {
                dismissPositions[i] = touchListener.pendingDismisses.get(i).position;
            }
            // Direction comes from the deltaX of the most recent release, so one side is reported
            // for the whole batch.
            if (touchListener.deltaX > 0) {
                touchListener.callbacks.onDismissRight(touchListener.recyclerView, dismissPositions);
            } else {
            	touchListener.callbacks.onDismissLeft(touchListener.recyclerView, dismissPositions);
            }

            // Reset the pending position to avoid MotionEvent.ACTION_UP trying to start a dismiss
            touchListener.pendingPosition = RecyclerView.NO_POSITION;

            // Reset view presentation
            for (SwipeDismissTouchListener.PendingDismiss pendingDismiss : touchListener.pendingDismisses) {
                pendingDismiss.view.setAlpha(touchListener.originalAlpha);
                pendingDismiss.view.setTranslationX(0);
                ViewGroup.LayoutParams lp = pendingDismiss.view.getLayoutParams();
                lp.height = height;
                pendingDismiss.view.setLayoutParams(lp);
            }

            // Send a cancel event
            long time = SystemClock.uptimeMillis();
            MotionEvent cancelEvent = MotionEvent.obtain(time, time,
                    MotionEvent.ACTION_CANCEL, 0, 0, 0);
            touchListener.recyclerView.dispatchTouchEvent(cancelEvent);

            touchListener.pendingDismisses.clear();
            // Clearing this lets the same adapter position be touched and swiped again.
            touchListener.dismissedPosition = -1;
        }
    }
}
