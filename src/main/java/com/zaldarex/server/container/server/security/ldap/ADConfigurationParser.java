package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.server.security.ConfigurationParser;
import com.zaldarex.server.container.shared.tuple.Pair;

import java.util.Map;

final class ADConfigurationParser extends ConfigurationParser implements ADConfigurationAttributes {

    @Override
    protected String getConfigurationIndexPropertyName() {
        return "domain";
    }

    @Override
    protected String getIndexValue(final String key, final Map<String, String> config) {
        final String indexValue = super.getIndexValue(key, config);

        // For AD we ignore case on the domain.
        return (indexValue == null ? null : indexValue.toUpperCase());
    }

    @Override
    public String getConfigurationIndexNameFromUsername(final String user) {
        // A name with no backslash has a null domain, which String.valueOf turns into the index
        // "NULL".
        return String.valueOf(splitUsername(user).getSecond()).toUpperCase();
    }

    private Pair<String, String> splitUsername(final String user) {
        if (user.contains("\\")) {
            String[] parts = user.split("\\\\", -1);
            return new Pair<String, String>(parts[1], parts[0]);
        }
        return new Pair<String, String>(user, null);
    }

}
