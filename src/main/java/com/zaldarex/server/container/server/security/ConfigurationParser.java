package com.zaldarex.server.container.server.security;

import java.util.HashMap;
import java.util.Map;

/**
 * Parsing grouped configuration properties like <br/>
 * 
 * <pre>
 * key.1=value1
 * key2.1=value2
 * key.2=value3
 * key2.2=value4
 * </pre>
 * 
 * into two distinct configuration properties:<br/>
 * 
 * <pre>
 * [conf 1]
 * key=value1
 * key2=value2
 * 
 * [conf 2]
 * key=value3
 * key2=value4
 * </pre>
 * 
 * 
 */
public abstract class ConfigurationParser {

    /**
     * Groups numbered keys by the value of the index property. Example: wasf.1=admin,
     * loginAttr.1=uid gives configurations["admin"] with loginAttr=uid and wasf=admin. Each
     * configuration starts as a copy of the whole config, so unnumbered keys are shared by all.
     */
    public final Map<String, Map<String, String>> parseConfigurations(final Map<String, String> config) {
        Map<String, Map<String, String>> configurations = new HashMap<String, Map<String, String>>();
        Map<String, String> indexToIndexValue = new HashMap<String, String>();// 1 ->
                                                                              // admin
        for (String key : config.keySet()) {
            // Only the index property defines groups. Configurations are keyed by its value, not
            // its number.
            if (key.matches("^" + getConfigurationIndexPropertyName() + "\\.\\d+$")) {// wasf.1
                String indexValue = getIndexValue(key, config);
                configurations.put(indexValue, new HashMap<String, String>(config));
                indexToIndexValue.put(key.substring(key.lastIndexOf('.') + 1), indexValue);// 1->admin
            }
        }
        for (String key : config.keySet()) {
            // Any key with a numeric suffix, including the index property itself, is stored under
            // its base name.
            if (key.matches("^.*\\.\\d+$")) {// loginAttr.1
                int lastDot = key.lastIndexOf('.');
                Map<String, String> configuration = configurations.get(indexToIndexValue.get(key.substring(lastDot + 1)));
                if (configuration != null) {
                    configuration.put(key.substring(0, lastDot), config.get(key));
                }
            }
        }
        return configurations;
    }

    protected String getIndexValue(final String key, final Map<String, String> config) {
        return config.get(key);
    }

    /**
     * 
     * @return the name of the property whose numerically suffixed values identify the
     *         distinct configurations
     */
    protected abstract String getConfigurationIndexPropertyName();

    /**
     * Maps a login name to the index value of the configuration to use.
     */
    public abstract String getConfigurationIndexNameFromUsername(final String username);
}
