/*
 * Adapts a behaviour parameter to ConfigParameter so it can fill a configuration table row the
 * same way an input tag does. Its name doubles as the row key.
 */
package com.zaldarex.server.vie.client.datamodel;

/**
 * A configurable parameter of a stub behaviour.
 */
public class BehaviourParameter implements ConfigParameter {

    private final String name;
    private final String description;
    private final String defaultValue;

    public BehaviourParameter(String name, String description, String defaultValue) {
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
    }

    /**
     * Returns the name, so getKey and getName always agree.
     */
    @Override
    public String getKey() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }
}
