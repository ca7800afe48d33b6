package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An {@link android.view.View.OnTouchListener} that passes touches outside the
 * dialog's content, shifted by the provided offset, on to the dialog
 */
public class DialogTouchListener implements View.OnTouchListener {

    public final Dialog dialog;
    public final int left, top, touchSlop;

    /**
     * 
     * @param dialog the dialog that receives the touches outside its content
     * @param contentRect the relative offset of the content of the dialog
     */
    public DialogTouchListener(Dialog dialog, Rect contentRect) {
        this.dialog = dialog;
        this.left = contentRect.left;
        this.top = contentRect.top;

        this.touchSlop = ViewConfiguration
                .get(dialog.getContext())
                .getScaledWindowTouchSlop();
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The content bounds are read from v's child views and shifted by the contentRect offset,
        // so they are in the same coordinates as the event.
        View content = v.findViewById(android.R.id.content);
        final int contentLeft = left + content.getLeft();
        final int contentRight = contentLeft + content.getWidth();
        final int contentTop = top + content.getTop();
        final int contentBottom = contentTop + content.getHeight();

        final RectF rect = new RectF(contentLeft, contentTop, contentRight, contentBottom);

        // Touches inside the content return false, so v handles them as usual.
        if (rect.contains(event.getX(), event.getY())){
            return false;
        }

        // Only the copy is altered; the event the system delivered is left unchanged.
        MotionEvent newEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release outside the content is turned into an outside touch for the dialog.
            newEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        // Older versions only treat a down event outside the touch slop as an outside touch
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            newEvent.setAction(MotionEvent.ACTION_DOWN);
            // Below P every forwarded event becomes a down placed one pixel past the touch slop on
            // both axes. For example, a slop of 16 gives (-17, -17).
            newEvent.setLocation(-touchSlop -1,-touchSlop -1);
        }

        v.performClick();
        return dialog.onTouchEvent(newEvent);
    }
}
