package config;

/** One configuration value set. */
public class ConfigValue {
}
