package log.model;

/**
 * Kind of network a device is connected through.
 */
public enum NetworkType {
    MOBILE,
    WIFI,
    BLUETOOTH,
    ETHERNET,
    VPN,
    NONE
}
