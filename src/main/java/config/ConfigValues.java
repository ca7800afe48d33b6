package config;

/** The configuration value set in use, or null before one is set. */
public final class ConfigValues {
    public static ConfigValue current;

    private ConfigValues() {
    }
}
