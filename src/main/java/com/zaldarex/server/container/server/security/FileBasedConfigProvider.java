/*
 * Reads and writes the security configuration Properties in one directory through SecurityUtils.
 * The factory reads the credentialsStore type from that same directory, so the store type and the
 * directory store settings share one configuration.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.security.util.SecurityUtils;

import java.util.Properties;

public class FileBasedConfigProvider implements ConfigProvider {

    private final String configDirectory;

    public FileBasedConfigProvider(final String configurationDirectory) {
        this.configDirectory = configurationDirectory;
    }

    @Override
    public Properties get() {
        return SecurityUtils.getConfiguration(configDirectory);
    }

    @Override
    public void save(final Properties properties) {
        SecurityUtils.saveConfiguration(properties, configDirectory);
    }

}
