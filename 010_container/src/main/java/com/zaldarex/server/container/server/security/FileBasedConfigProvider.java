/*
 * Passes reads and writes of configuration Properties to SecurityUtils, always with the directory
 * fixed at construction.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.security.util.SecurityUtils;

import java.util.Properties;

/**
 * A {@link ConfigProvider} that reads and saves the configuration in the configuration
 * directory.
 */
public class FileBasedConfigProvider implements ConfigProvider {

    /**
     * Set once and used by both get and save, so both act on the same directory.
     */
    private final String configDirectory;

    public FileBasedConfigProvider(final String configurationDirectory) {
        this.configDirectory = configurationDirectory;
    }

    @Override
    public Properties get() {
        return SecurityUtils.getConfiguration(configDirectory);
    }

    @Override
    public void save(Properties properties) {
        SecurityUtils.saveConfiguration(properties, configDirectory);
    }
}
