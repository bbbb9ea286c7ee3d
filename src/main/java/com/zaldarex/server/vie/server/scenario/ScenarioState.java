package com.zaldarex.server.vie.server.scenario;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * The state of a scenario, following the states of the stubs it holds.
 * <ul>
 * <li>{@link #STOPPED} The scenario's stubs are switched off.</li>
 * <li>{@link #STARTING} The scenario's stubs have been switched on and are starting.</li>
 * <li>{@link #RUNNING} All the scenario's stubs are running.</li>
 * <li>{@link #BROKEN} Some of the scenario's stubs are broken.</li>
 * <li>{@link #REPAIRING} The scenario's stubs are repairing themselves.</li>
 * <li>{@link #STOPPING} The scenario's stubs are being switched off.</li>
 * </ul>
 */
public enum ScenarioState {

    STOPPED,
    STARTING,
    RUNNING,
    BROKEN,
    REPAIRING,
    STOPPING;

    public static final Set<ScenarioState> off = ImmutableSet.of(STOPPING, STOPPED);

    public static final Set<ScenarioState> on = Sets.difference(ImmutableSet.copyOf(values()), off).immutableCopy();

    /**
     * Returns true if the scenario is considered to be on, i.e. its stubs are switched on.
     */
    public boolean isOn() {
        return on.contains(this);
    }

    /**
     * Returns true if the scenario is considered to be off.
     */
    public boolean isOff() {
        return off.contains(this);
    }

}
