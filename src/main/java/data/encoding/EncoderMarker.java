package data.encoding;

/**
 * Marker type of the IsoDateEncoder constructor parameter; it carries nothing and is passed as null.
 */
public final class EncoderMarker {
    private EncoderMarker() {
    }
}
