/*
 * A stateless Firebase ValueEncoder for Boolean fields. It unboxes the value and adds it to the
 * encoder context as a primitive boolean; INSTANCE is a shared instance.
 */
package data.encoding;

import java.io.IOException;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

/**
 * Writes a Boolean as a boolean value.
 */
public final class BooleanEncoder implements ValueEncoder<Boolean> {
    public static final BooleanEncoder INSTANCE = new BooleanEncoder();

    @Override
    public void encode(Boolean value, ValueEncoderContext context) throws IOException {
        context.add(value.booleanValue());
    }
}
