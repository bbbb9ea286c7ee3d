/*
 * Value holder filled once through the constructor. The parameter list is kept and returned as the
 * same reference, so a caller that changes it changes this behaviour too.
 */
package com.zaldarex.server.vie.client.datamodel;

import java.util.List;

/**
 * A behaviour a stub offers, with its parameters.
 */
public class Behaviour {

    private final String name;
    private final String type;
    private final String description;
    /**
     * Each entry is keyed by its name through ConfigParameter.getKey.
     */
    private final List<BehaviourParameter> parameters;

    public Behaviour(String name, String type, String description, List<BehaviourParameter> parameters) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public List<BehaviourParameter> getParameters() {
        return parameters;
    }
}
