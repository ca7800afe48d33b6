package data.encoding;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import o4.g_2;
import o4.h_2;

public final class EncoderConfig implements p4.a_2<EncoderConfig> {
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final IsoDateEncoder isoDateEncoder = new IsoDateEncoder(null);
    public o4.e_2<Object> fallbackEncoder = DefaultEncoder.fallbackEncoder;
    public boolean ignoreNulls = false;
    public final Map<Class<?>, g_2<?>> valueFormatters = new HashMap<>();
    public final Map<Class<?>, o4.e_2<?>> valueEncoders = new HashMap<>();

    public static final class IsoDateEncoder implements g_2 {
        public static final DateFormat isoFormat = new SimpleDateFormat(EncoderConfig.DATE_FORMAT, Locale.US);

        public IsoDateEncoder(EncoderMarker marker) {
        }

        @Override
        public final void a(Object obj, Object obj2) throws IOException {
            ((h_2) obj2).a(isoFormat.format((Date) obj));
        }

        static {
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    public EncoderConfig() {
        valueFormatters.put(String.class, StringEncoder.INSTANCE);
        valueEncoders.remove(String.class);
        valueFormatters.put(Boolean.class, BooleanEncoder.INSTANCE);
        valueEncoders.remove(Boolean.class);
        valueFormatters.put(Date.class, isoDateEncoder);
        valueEncoders.remove(Date.class);
    }

    public p4.a_2 a(Class cls, o4.e_2 encoder) {
        this.valueEncoders.put(cls, encoder);
        this.valueFormatters.remove(cls);
        return this;
    }
}
