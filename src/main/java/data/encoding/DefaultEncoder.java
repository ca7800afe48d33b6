package data.encoding;

import java.io.IOException;
import java.util.Map;

public final class DefaultEncoder implements o4.e_2 {
    public static final DefaultEncoder fallbackEncoder = new DefaultEncoder(0);
    public static final DefaultEncoder mapEntryEncoder = new DefaultEncoder(1);

    public DefaultEncoder(int type) {
        this.type = type;
    }

    // Type 0 rejects every value it is given, any other type writes a map entry
    @Override
    public void a(Object obj, Object obj2) throws IOException {
        int encoderType = this.type;
        if (encoderType != 0) {
            Map.Entry entry = (Map.Entry) obj;
            o4.f_2 context = (o4.f_2) obj2;
            context.c(r4.e_2.g, entry.getKey());
            context.c(r4.e_2.h, entry.getValue());
        } else {
            o4.f_2 unusedContext = (o4.f_2) obj2;
            EncoderConfig.IsoDateEncoder dateEncoder = EncoderConfig.isoDateEncoder;
            throw new o4.c_2("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        }
    }

    public final int type;
}
