/*
 * Keeps a registry of encoders by class, split into value encoders that write a single value and
 * object encoders that write fields. Registering a class in one map removes it from the other, so
 * each class has at most one kind of encoder. The constructor preloads String, Boolean and Date as
 * value encoders, and fallbackEncoder starts as the rejecting DefaultEncoder.
 */
package data.encoding;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

public final class EncoderConfig implements com.google.firebase.encoders.config.EncoderConfig<EncoderConfig> {
    /**
     * Pattern for UTC timestamps with milliseconds and a literal Z; for example, the epoch becomes
     * 1970-01-01T00:00:00.000Z.
     */
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final IsoDateEncoder isoDateEncoder = new IsoDateEncoder(null);
    public ObjectEncoder<Object> fallbackEncoder = DefaultEncoder.fallbackEncoder;
    public boolean ignoreNulls = false;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();

    public static final class IsoDateEncoder implements ValueEncoder {
        /**
         * One formatter is shared by every IsoDateEncoder, and the static block sets it to UTC so
         * the literal Z matches the real zone.
         */
        public static final DateFormat isoFormat = new SimpleDateFormat(EncoderConfig.DATE_FORMAT, Locale.US);

        /**
         * The marker argument is not read.
         */
        public IsoDateEncoder(EncoderMarker marker) {
        }

        @Override
        public final void encode(Object value, Object context) throws IOException {
            ((ValueEncoderContext) context).add(isoFormat.format((Date) value));
        }

        static {
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    public EncoderConfig() {
        valueEncoders.put(String.class, StringEncoder.INSTANCE);
        // The remove calls keep the two maps disjoint, though the object map is still empty at
        // this point.
        objectEncoders.remove(String.class);
        valueEncoders.put(Boolean.class, BooleanEncoder.INSTANCE);
        objectEncoders.remove(Boolean.class);
        valueEncoders.put(Date.class, isoDateEncoder);
        objectEncoders.remove(Date.class);
    }

    /**
     * Both overloads return this so registrations can be chained. A later registration for a class
     * replaces any earlier one of either kind.
     */
    public <U> EncoderConfig registerEncoder(Class<U> cls, ObjectEncoder<? super U> encoder) {
        this.objectEncoders.put(cls, encoder);
        this.valueEncoders.remove(cls);
        return this;
    }

    @Override
    public <U> EncoderConfig registerEncoder(Class<U> cls, ValueEncoder<? super U> encoder) {
        this.valueEncoders.put(cls, encoder);
        this.objectEncoders.remove(cls);
        return this;
    }
}
