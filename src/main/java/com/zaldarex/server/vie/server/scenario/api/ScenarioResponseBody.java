/*
 * Renders a scenario as its JSON summary: id, domain, environment, name, an optional description
 * and state, with id, name, description and state placed first in that order. Each getter reads
 * straight from the wrapped scenario at serialization time, and the state is written as the word
 * looked up in the static states map. Subclasses and notifications reuse the protected scenario
 * field.
 */
package com.zaldarex.server.vie.server.scenario.api;

import static com.google.common.base.Preconditions.checkState;
import static com.zaldarex.server.vie.server.scenario.ScenarioState.BROKEN;
import static com.zaldarex.server.vie.server.scenario.ScenarioState.REPAIRING;
import static com.zaldarex.server.vie.server.scenario.ScenarioState.RUNNING;
import static com.zaldarex.server.vie.server.scenario.ScenarioState.STARTING;
import static com.zaldarex.server.vie.server.scenario.ScenarioState.STOPPED;
import static com.zaldarex.server.vie.server.scenario.ScenarioState.STOPPING;
import static java.util.Arrays.asList;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.zaldarex.server.vie.server.scenario.Scenario;
import com.zaldarex.server.vie.server.scenario.ScenarioState;

@JsonPropertyOrder({"id", "name", "description", "state"})
public class ScenarioResponseBody {

    // Two-way map between each ScenarioState and its JSON word; its inverse view turns a word back
    // into a state.
    public static final BiMap<ScenarioState, String> states;

    static {
        BiMap<ScenarioState, String> map;

        ImmutableBiMap.Builder<ScenarioState, String> builder = ImmutableBiMap.builder();

        builder.put(STOPPED, "stopped");
        builder.put(STARTING, "starting");
        builder.put(RUNNING, "running");
        builder.put(BROKEN, "broken");
        builder.put(REPAIRING, "repairing");
        builder.put(STOPPING, "stopping");

        map = builder.build();
        // Class initialization fails with IllegalStateException if any ScenarioState constant has
        // no word, so a new state without an entry here stops loading instead of producing null
        // states later.
        checkState(map.keySet().containsAll(asList(ScenarioState.values())));

        states = map;
    }

    protected final Scenario scenario;

    public ScenarioResponseBody(final Scenario scenario) {

        this.scenario = scenario;
    }

    @JsonGetter("id")
    public String getId() {
        return scenario.id;
    }

    @JsonGetter("domain")
    public Long getDomain() {
        return scenario.domainId;
    }

    @JsonGetter("environment")
    public String getEnvironment() {
        return scenario.environmentName;
    }

    @JsonGetter("name")
    public String getName() {
        return scenario.name;
    }

    @JsonGetter("description")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getDescription() {
        // description is an optional whose orNull gives null when it is absent, and NON_NULL then
        // omits the key.
        return scenario.description.orNull();
    }

    @JsonGetter("state")
    public String getState() {
        // The static check gives every state a word, so this is non-null whenever scenario.state
        // is set.
        return states.get(scenario.state);
    }
}
