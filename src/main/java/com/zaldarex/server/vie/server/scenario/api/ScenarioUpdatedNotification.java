/*
 * Wraps one scenario as a "scenarios_updated" message with "type" first and a one-element
 * "content" list. The one-argument constructor holds a summary body, which is sent to the
 * environment topic. The three-argument constructor holds a detail body with stubs, activity and
 * start option, which is sent to the single-scenario topic when stubs change.
 */
package com.zaldarex.server.vie.server.scenario.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.collect.ImmutableList;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.scenario.Scenario;
import com.zaldarex.server.vie.server.stub.Stub;

import java.util.Collection;
import java.util.Map;

@JsonPropertyOrder("type")
public class ScenarioUpdatedNotification {

    /**
     * Declared as the summary type so that either body fits; Jackson writes the runtime type, so
     * the detail fields appear when a detail body is held.
     */
    protected final ScenarioResponseBody scenario;

    public ScenarioUpdatedNotification(final Scenario scenario) {

        this.scenario = new ScenarioResponseBody(scenario);
    }

    public ScenarioUpdatedNotification(final Scenario scenario,
                                       Collection<Stub> stubs,
                                       Map<String, Project> projectsByArtifactId) {

        this.scenario = new ScenarioDetailResponseBody(scenario, stubs, projectsByArtifactId);
    }

    @JsonGetter("type")
    public String getType() {

        return "scenarios_updated";
    }

    @JsonGetter("content")
    @JsonInclude(JsonInclude.Include.ALWAYS)
    public Collection<ScenarioResponseBody> getContent() {

        return ImmutableList.of(scenario);
    }
}
