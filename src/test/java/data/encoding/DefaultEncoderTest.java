/*
 * Tests two encoders: the fallback encoder of a new EncoderConfig, and DefaultEncoder's map entry
 * encoder, each called directly with a RecordingContext proxy.
 */
package data.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.util.AbstractMap;
import java.util.Arrays;

import org.junit.Test;

public class DefaultEncoderTest {
    @Test
    public void fallbackRefusesAnUnknownTypeAndMapEntryEncoderWritesKeyAndValue() throws Exception {
        RecordingContext context = new RecordingContext();
        try {
            new EncoderConfig().fallbackEncoder.encode(new StringBuilder(), context.as(ObjectEncoderContext.class));
            fail("an unknown type was encoded");
        } catch (EncodingException expected) {
            // The message names the unknown class in full.
            assertEquals("Couldn't find encoder for type java.lang.StringBuilder", expected.getMessage());
        }

        DefaultEncoder.mapEntryEncoder.encode(new AbstractMap.SimpleEntry<>("k", 1), context.as(ObjectEncoderContext.class));
        // The entry is written as two fields, key and then value.
        assertEquals(Arrays.asList("key=k", "value=1"), context.added);
    }
}
