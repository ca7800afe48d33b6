/*
 * Provides two shared ObjectEncoder instances chosen by type. EncoderConfig starts with type 0 as
 * its fallbackEncoder, which fails with EncodingException naming the value's class. Type 1 writes
 * a Map.Entry as a key field and a value field.
 */
package data.encoding;

import java.io.IOException;
import java.util.Map;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class DefaultEncoder implements ObjectEncoder {
    public static final DefaultEncoder fallbackEncoder = new DefaultEncoder(0);
    public static final DefaultEncoder mapEntryEncoder = new DefaultEncoder(1);

    public DefaultEncoder(int type) {
        this.type = type;
    }

    // Type 0 rejects every value it is given, any other type writes a map entry
    @Override
    public void encode(Object value, Object encoderContext) throws IOException {
        if (type != 0) {
            // A non-zero encoder must only be given Map.Entry values, or this cast throws
            // ClassCastException.
            Map.Entry entry = (Map.Entry) value;
            ObjectEncoderContext context = (ObjectEncoderContext) encoderContext;
            context.add(MapEntryFields.KEY, entry.getKey());
            context.add(MapEntryFields.VALUE, entry.getValue());
        } else {
            throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
        }
    }

    public final int type;
}
