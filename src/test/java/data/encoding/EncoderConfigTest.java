/*
 * Tests that registering an ObjectEncoder puts it into objectEncoders only, and that a new
 * EncoderConfig already has a value encoder for Date.
 */
package data.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class EncoderConfigTest {
    /**
     * A one-field type with a fixed value, so the encoded output is known in advance.
     */
    static final class Point {
        final int x = 3;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void encodesARegisteredTypeAndADate() throws Exception {
        EncoderConfig config = new EncoderConfig();
        config.registerEncoder(Point.class, (ObjectEncoder<Point>) (point, context) -> context.add("x", point.x));
        // An object encoder must not land in the value encoder map.
        assertFalse(config.valueEncoders.containsKey(Point.class));

        RecordingContext object = new RecordingContext();
        ((ObjectEncoder<Point>) config.objectEncoders.get(Point.class)).encode(new Point(), object.as(ObjectEncoderContext.class));
        assertEquals(Arrays.asList("x=3"), object.added);

        // 90061001 ms is 86400000 (one day) plus 3600000 (one hour) plus 60000 (one minute) plus
        // 1000 (one second) plus 1, written below in UTC.
        RecordingContext value = new RecordingContext();
        ((ValueEncoder<Date>) config.valueEncoders.get(Date.class)).encode(new Date(90061001L), value.as(ValueEncoderContext.class));
        assertEquals(Arrays.asList("1970-01-02T01:01:01.001Z"), value.added);
    }
}
