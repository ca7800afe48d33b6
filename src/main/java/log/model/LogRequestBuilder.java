package log.model;

/**
 * Marker type of the last LogRequest constructor parameter; it carries nothing and is passed as null.
 */
public final class LogRequestBuilder {
    private LogRequestBuilder() {
    }
}
