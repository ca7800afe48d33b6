package data.encoding;

import com.google.firebase.encoders.FieldDescriptor;

/**
 * The two fields a map entry is written as: its key, then its value.
 */
public final class MapEntryFields {
    public static final FieldDescriptor KEY = FieldDescriptor.of("key");
    public static final FieldDescriptor VALUE = FieldDescriptor.of("value");

    private MapEntryFields() {
    }
}
