package com.zaldarex.server.container.server.security;

import java.util.Properties;

/**
 * The {@link ConfigProvider} provides access to configuration settings.
 */
public interface ConfigProvider {

    /**
     * Gets the configuration properties. All supported configuration property keys should be added
     * to {@link ConfigProperty}. These headings should be used to group properties:
     * # Single-sign on system options
     * # System administrator specific options
     * # Miscellaneous system options
     * @return Returns the configuration properties.
     */
    Properties get();

    /**
     * Saves the specified properties to the configuration.
     * @param properties the properties to save
     */
    void save(Properties properties);
}
