/*
 * Always reports the production environment; nothing here reads a setting or changes it.
 */
package app.belnoren;

/**
 * The SDK's run-time settings: the environment that the startup report names.
 */
public class ConfigProvider {

    private static final String DEFAULT_ENVIRONMENT = "production";

    public String getEnvironment() {
        return DEFAULT_ENVIRONMENT;
    }
}
