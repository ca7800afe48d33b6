/*
 * Puts a RecyclerView with three 50-pixel rows into an activity and feeds
 * SwipeDismissTouchListener a quick rightward drag on the middle row. The down event goes through
 * onInterceptTouchEvent and the move and up events go through onTouchEvent, mirroring how
 * RecyclerView hands a gesture to an item touch listener. The callbacks record each dismissal as a
 * direction plus the dismissed positions.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeDismissTouchListenerTest {
    private final List<String> dismissed = new ArrayList<>();

    @Test
    public void reportsARowSwipedOffTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        activity.setContentView(list);
        // Idling runs the layout pass, so the rows exist and the list has a width before the
        // gesture starts.
        shadowOf(Looper.getMainLooper()).idle();

        SwipeDismissTouchListener listener = new SwipeDismissTouchListener(list, new SwipeDismissTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                // Every row may be dismissed, so the outcome depends only on the gesture.
                return true;
            }

            @Override
            public void onDismissRight(RecyclerView recyclerView, int[] positions) {
                dismissed.add("right " + Arrays.toString(positions));
            }

            @Override
            public void onDismissLeft(RecyclerView recyclerView, int[] positions) {
                dismissed.add("left " + Arrays.toString(positions));
            }
        });
        int[] origin = new int[2];
        list.getLocationOnScreen(origin);
        // Adding the list's screen origin puts y 75 pixels below the list's top, inside the second
        // row (50 to 100), which is position 1.
        float x = origin[0] + 10, y = origin[1] + 75;
        listener.onInterceptTouchEvent(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        listener.onTouchEvent(list, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 100, y, 0));
        // The up event comes 20 ms after the down, at 80% of the list's width to the right of the
        // start.
        listener.onTouchEvent(list, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
        // Two seconds on the main looper let any dismiss animation and posted callback finish
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(Arrays.asList("right [1]"), dismissed);
    }
}
