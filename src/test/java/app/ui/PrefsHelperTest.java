/*
 * Writes a preference through PrefsHelper using the Robolectric application context, and checks
 * that readPref returns the same string for the same key.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {
    @Test
    public void writesAndReadsBackAValue() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.writePref(context, "userId", "42");
        assertEquals("42", PrefsHelper.readPref(context, "userId"));
    }
}
