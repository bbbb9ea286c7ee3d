/*
 * Collects a partial scenario update from JSON. Jackson calls one setter per property present, and
 * each setter forwards its value into a single UpdateScenarioCommand.Builder, which the controller
 * later completes with the scenario id and builds.
 */
package com.zaldarex.server.vie.server.scenario.api;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.zaldarex.server.vie.server.scenario.Scenario;
import com.zaldarex.server.vie.server.scenario.store.UpdateScenarioCommand;

import java.util.Collection;

public class UpdateScenarioRequestBody {

    /**
     * Package-private so ScenarioWriteAPI can read it. Properties absent from the JSON are never
     * passed to the builder.
     */
    final UpdateScenarioCommand.Builder update = UpdateScenarioCommand.builder();

    @JsonSetter("name")
    public void setName(final String name) {
        this.update.name(name);
    }

    @JsonSetter("description")
    public void setDescription(final String description) {
        this.update.description(description);
    }

    @JsonSetter("stubs_to_add")
    public void setStubsToAdd(final Collection<String> stubsToAdd) {
        this.update.stubsToAdd(stubsToAdd);
    }

    @JsonSetter("stubs_to_remove")
    public void setStubsToRemove(final Collection<String> stubsToRemove) {
        this.update.stubsToRemove(stubsToRemove);
    }

    /**
     * Matched case-sensitively against none, overlap and all. Null or any other string leaves the
     * builder's start option untouched.
     */
    @JsonSetter("stubStartOption")
    public void setStartStubsOption(String option) {
        if (option == null) {
            return;
        }
        switch (option) {
            case "none":
                this.update.startStubsOption(Scenario.StartStubsOption.NONE);
                break;
            case "overlap":
                this.update.startStubsOption(Scenario.StartStubsOption.OVERLAP);
                break;
            case "all":
                this.update.startStubsOption(Scenario.StartStubsOption.ALL);
                break;
        }
    }
}
