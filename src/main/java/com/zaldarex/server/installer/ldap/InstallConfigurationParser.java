/*
 * Installer parser that reads a setting's index from its key and does not support resolving an
 * index from a user name.
 */
package com.zaldarex.server.installer.ldap;

import com.zaldarex.server.container.server.security.ConfigurationParser;

import java.util.Map;

public abstract class InstallConfigurationParser extends ConfigurationParser {
    @Override
    public String getConfigurationIndexNameFromUsername(final String user) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getIndexValue(final String key, final Map<String, String> config) {
        // The index is the second dot-separated part of the key: "url.2" gives "2", a key with no
        // dot such as "url" gives "0", and "a.b.c" gives "b".
        final String[] elements = key.split("\\.");
        return elements.length == 1 ? "0" : elements[1];
    }

}
