/*
 * Checks that every layout file under src/main/res/layout inflates in a Robolectric-built
 * activity. It walks the public fields of R.layout by reflection and keeps only the names that
 * match an XML file in that directory. It records each failure rather than stopping at the first,
 * so one run reports every broken layout.
 */
package com.ellato.wcsandroid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Inflates each of the app's own layouts once (R.layout also holds the libraries' layouts: those are skipped). */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        // The inflater takes its context and theme from a fully set-up activity, so theme
        // attributes in the layouts can resolve.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            // The path is relative to the working directory, so the test must run from the module
            // root; anywhere else no file matches and the count check at the end fails.
            if (!new File("src/main/res/layout", field.getName() + ".xml").exists()) continue;
            count++;
            try {
                // A FrameLayout parent with attachToRoot false lets the root's layout params
                // resolve without adding the view anywhere.
                assertNotNull(field.getName(), inflater.inflate(field.getInt(null), new FrameLayout(activity), false));
            } catch (Throwable e) {
                // Catching Throwable also records errors such as a view class that cannot be
                // found.
                failed.add(field.getName() + ": " + e);
            }
        }
        // Guards against a run that passes having checked nothing.
        assertTrue("no layout found", count > 0);
        assertTrue(failed.size() + " of " + count + " layouts fail:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
