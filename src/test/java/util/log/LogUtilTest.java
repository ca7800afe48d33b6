/*
 * Checks that LogUtil writes under "TRuntime." plus the given tag and drops messages below the
 * level that is loggable.
 */
package util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {
    @Test
    public void logsUnderItsTagOnlyWhenLoggable() {
        // Only INFO and above is loggable for this tag in the test.
        ShadowLog.setLoggable("TRuntime.Upload", Log.INFO);
        Exception failure = new Exception("boom");
        LogUtil.debug("Upload", "skipped %s", 1);
        LogUtil.debugVarargs("Upload", "skipped %s %s", 2, 3);
        LogUtil.info("Upload", "sent %s", 4);
        LogUtil.error("Upload", "failed", failure);

        List<LogItem> logs = ShadowLog.getLogsForTag("TRuntime.Upload");
        // Two entries: both debug calls were dropped, while info and error were kept in the order
        // they were called.
        assertEquals(2, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("sent 4", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        // The error entry carries the very exception passed in.
        assertSame(failure, logs.get(1).throwable);
    }
}
