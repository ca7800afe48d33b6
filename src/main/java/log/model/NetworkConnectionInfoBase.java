package log.model;

/**
 * Getter contract that NetworkConnectionInfo implements. Its equals compares through these getters.
 */
public abstract class NetworkConnectionInfoBase {
    public abstract NetworkType getNetworkType();
    public abstract MobileSubtype getMobileSubtype();
}
