/*
 * A stateless Firebase ValueEncoder that adds a String to the encoder context unchanged. Having no
 * state, INSTANCE can be shared by every caller.
 */
package data.encoding;

import java.io.IOException;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

/**
 * Writes a String as it is.
 */
public final class StringEncoder implements ValueEncoder<String> {
    public static final StringEncoder INSTANCE = new StringEncoder();

    @Override
    public void encode(String value, ValueEncoderContext context) throws IOException {
        context.add(value);
    }
}
