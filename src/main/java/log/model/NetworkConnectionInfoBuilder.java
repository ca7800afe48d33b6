package log.model;

/**
 * Marker type of the last NetworkConnectionInfo constructor parameter; it carries nothing and is
 * passed as null.
 */
public final class NetworkConnectionInfoBuilder {
    private NetworkConnectionInfoBuilder() {
    }
}
