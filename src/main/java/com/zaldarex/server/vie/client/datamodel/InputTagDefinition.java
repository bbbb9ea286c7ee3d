package com.zaldarex.server.vie.client.datamodel;

/**
 * An input tag a stub reads, with the value it uses when none is given.
 */
public class InputTagDefinition implements ConfigParameter {

    private final String key;
    private final String defaultValue;

    public InputTagDefinition(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }
}
