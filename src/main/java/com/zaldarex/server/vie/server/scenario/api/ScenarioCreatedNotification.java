/*
 * Wraps one scenario as a "scenarios_created" message whose JSON has "type" first and "content" as
 * a one-element list holding the scenario's summary body. ScenarioSubscriptionAPI sends it to the
 * environment topic after re-reading the created scenario.
 */
package com.zaldarex.server.vie.server.scenario.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.collect.ImmutableList;
import com.zaldarex.server.vie.server.scenario.Scenario;

import java.util.Collection;

@JsonPropertyOrder("type")
public class ScenarioCreatedNotification {

    protected final ScenarioResponseBody scenario;

    public ScenarioCreatedNotification(final Scenario scenario) {

        this.scenario = new ScenarioResponseBody(scenario);
    }

    @JsonGetter("type")
    public String getType() {

        return "scenarios_created";
    }

    @JsonGetter("content")
    @JsonInclude(JsonInclude.Include.ALWAYS)
    public Collection<ScenarioResponseBody> getContent() {

        // Always a single-element list, built on each call.
        return ImmutableList.of(scenario);
    }
}
