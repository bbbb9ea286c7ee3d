/*
 * JAXB root element holding a list of rules, where each item is written as an observationRule
 * element directly under rules.
 */
package com.zaldarex.server.proxies.server.rest.rules;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * XML body of the observation rule requests: a list of observation rules.
 */
@XmlRootElement(name = "rules")
public class Rules {

    /**
     * Starts as an empty list rather than null, so the getter returns a non-null list until the
     * setter is given null.
     */
    private List<ObservationRule> observationRules = new ArrayList<>();

    @XmlElement(name = "observationRule")
    public List<ObservationRule> getObservationRules() {
        return observationRules;
    }

    public void setObservationRules(final List<ObservationRule> observationRules) {
        this.observationRules = observationRules;
    }
}
