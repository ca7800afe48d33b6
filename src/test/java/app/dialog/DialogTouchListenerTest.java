/*
 * Builds a cancelable dialog and a hand-laid-out 200 by 200 window whose content view is 100 by
 * 100 at its top-left, then checks that DialogTouchListener, given 20-pixel insets on each side,
 * leaves one up-touch alone and turns another into a cancel.
 */
package app.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogTouchListenerTest {
    @Test
    public void turnsATouchOutsideTheInsetContentIntoAnOutsideTouch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new View(activity));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        FrameLayout window = new FrameLayout(activity);
        View content = new View(activity);
        content.setId(android.R.id.content);
        window.addView(content, new FrameLayout.LayoutParams(100, 100));
        // Measuring and laying out give the content real bounds of 0 to 100, because without them
        // every view stays zero-sized.
        int exactly200 = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        window.measure(exactly200, exactly200);
        window.layout(0, 0, 200, 200);
        DialogTouchListener listener = new DialogTouchListener(dialog, new Rect(20, 20, 20, 20));

        // The assertions treat (110,110) as inside: the listener returns false and the dialog
        // stays up.
        assertFalse(listener.onTouch(window, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 110, 110, 0)));
        assertTrue(dialog.isShowing());
        // The assertions treat (5,5) as outside: the touch is consumed and, with
        // cancel-on-outside-touch set, the dialog closes.
        assertTrue(listener.onTouch(window, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0)));
        assertFalse(dialog.isShowing());
    }
}
