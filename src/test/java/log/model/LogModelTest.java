/*
 * Checks the value semantics of the log model classes: equal fields give equal objects with equal
 * hash codes, and a change in any one tested field breaks equality. It also fixes the declared
 * order of the QosTier values.
 */
package log.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogModelTest {
    /**
     * Builds a request with fixed values for everything but time, source name and tier, so each
     * assertion varies only one field.
     */
    private static LogRequest request(long time, String sourceName, QosTier tier) {
        List<LogEvent> events = Collections.emptyList();
        return new LogRequest(time, 5L, null, 7, sourceName, events, tier, null);
    }

    /**
     * Checks equals and hashCode together, as equal objects must share a hash code.
     */
    private static void assertEqualValues(Object a, Object b) {
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }

    @Test
    public void logRequestsCompareByTheirFields() {
        LogRequest request = request(1L, "app", QosTier.DEFAULT);
        assertEqualValues(request, request(1L, "app", QosTier.DEFAULT));
        assertNotEquals(request, request(2L, "app", QosTier.DEFAULT));
        assertNotEquals(request, request(1L, "other", QosTier.DEFAULT));
        assertNotEquals(request, request(1L, "app", QosTier.NEVER));
    }

    @Test
    public void logResponsesCompareByTheirWaitTime() {
        assertEqualValues(new LogResponse(30L), new LogResponse(30L));
        assertNotEquals(new LogResponse(30L), new LogResponse(31L));
    }

    @Test
    public void networkConnectionInfosCompareByBothFields() {
        // Equal pairs of network type and mobile subtype, and a change in either one, are tested.
        NetworkConnectionInfo info = new NetworkConnectionInfo(NetworkType.MOBILE, MobileSubtype.LTE, null);
        assertEqualValues(info, new NetworkConnectionInfo(NetworkType.MOBILE, MobileSubtype.LTE, null));
        assertNotEquals(info, new NetworkConnectionInfo(NetworkType.WIFI, MobileSubtype.LTE, null));
        assertNotEquals(info, new NetworkConnectionInfo(NetworkType.MOBILE, MobileSubtype.UMTS, null));
    }

    @Test
    public void qosTierHasItsValuesInOrder() {
        // Declaration order, so any change to the order of values or an added value fails this
        // test.
        assertEquals("[DEFAULT, UNMETERED_ONLY, UNMETERED_OR_DAILY, FAST_IF_RADIO_AWAKE, NEVER, UNRECOGNIZED]",
                Arrays.toString(QosTier.values()));
    }
}
