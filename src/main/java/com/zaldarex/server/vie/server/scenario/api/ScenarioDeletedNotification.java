/*
 * Wraps one scenario as a "scenarios_deleted" message whose JSON has "type" first and "content" as
 * a one-element list holding the scenario's summary body. ScenarioSubscriptionAPI sends it to the
 * environment topic, using the scenario it was given.
 */
package com.zaldarex.server.vie.server.scenario.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.collect.ImmutableList;
import com.zaldarex.server.vie.server.scenario.Scenario;

import java.util.Collection;

@JsonPropertyOrder("type")
public class ScenarioDeletedNotification {

    protected final ScenarioResponseBody scenario;

    public ScenarioDeletedNotification(final Scenario scenario) {

        this.scenario = new ScenarioResponseBody(scenario);
    }

    @JsonGetter("type")
    public String getType() {

        return "scenarios_deleted";
    }

    @JsonGetter("content")
    @JsonInclude(JsonInclude.Include.ALWAYS)
    public Collection<ScenarioResponseBody> getContent() {

        // Always a single-element list, built on each call.
        return ImmutableList.of(scenario);
    }
}
