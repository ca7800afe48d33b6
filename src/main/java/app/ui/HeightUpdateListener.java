/*
 * Applies each frame of an integer animation to a view's layout height, driving the row collapse
 * that follows a swipe-dismiss.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ViewGroup.LayoutParams layoutParams;
    public final View view;

    public HeightUpdateListener(SwipeDismissTouchListener touchListener, ViewGroup.LayoutParams layoutParams, View view) {
        this.layoutParams = layoutParams;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Needs an int animator such as ValueAnimator.ofInt; setting the params again requests a
        // new layout.
        layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
        view.setLayoutParams(layoutParams);
    }
}
