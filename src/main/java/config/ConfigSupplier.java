package config;

/** Supplies the current session data of a configuration. */
public interface ConfigSupplier {
    Object getSessionData();
}
