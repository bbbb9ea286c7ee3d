/*
 * Turns a collection of scenarios into the listing page, wrapping each one in a summary body under
 * the "contents" key.
 */
package com.zaldarex.server.vie.server.scenario.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.zaldarex.server.vie.server.scenario.Scenario;

import java.util.Collection;

public class ScenarioPageResponseBody {

    private final Collection<ScenarioResponseBody> contents;

    public ScenarioPageResponseBody(final Collection<Scenario> scenarios) {

        ImmutableList.Builder<ScenarioResponseBody> contents =
                ImmutableList.builder();
        // The order follows the iteration of the given collection, and an empty input gives an
        // empty list.
        for (Scenario scenario : scenarios) {
            contents.add(new ScenarioResponseBody(scenario));
        }
        this.contents = contents.build();
    }

    @JsonProperty("contents")
    public Collection<ScenarioResponseBody> getContents() {
        return contents;
    }
}
