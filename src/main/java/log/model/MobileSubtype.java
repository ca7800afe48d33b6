package log.model;

/**
 * Radio technology of a mobile connection.
 */
public enum MobileSubtype {
    UNKNOWN_MOBILE_SUBTYPE,
    GPRS,
    EDGE,
    UMTS,
    HSPA,
    LTE,
    NR
}
