/*
 * Keeps each scenario's state in step with the states of its stubs, and switches stubs on or off
 * when a scenario starts, stops or gains stubs. The constructor registers on both the scenario
 * store and the stub store, then fills two in-memory indexes from their current contents: scenario
 * id to last known scenario state, and scenario id to a count of its stubs per state. Scenario
 * events lead to stub switch requests through the stub store and the control service. Stub events
 * adjust the counts and call evaluateScenarioState, which sends a new scenario state through the
 * aggregate service when the counts call for one.
 */
package com.zaldarex.server.vie.server.scenario;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStore;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStoreListener;
import com.zaldarex.server.vie.server.scenario.store.ScenarioUpdate;
import com.zaldarex.server.vie.server.scenario.store.UpdateScenarioCommand;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubControlService;
import com.zaldarex.server.vie.server.stub.StubState;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.server.stub.store.StubStore;
import com.zaldarex.server.vie.server.stub.store.StubStoreListener;
import com.zaldarex.server.vie.server.stub.store.StubUpdate;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service which listens to {@link Scenario}- and {@link Stub}-related events and processes them.
 * <p>
 * When starting a scenario, it will ask for all the listed stubs to be switched on.
 * <p>
 * When a stub within a scenario breaks, it will mark the entire scenario as broken.
 */
public class ScenarioLifecycleService implements ScenarioStoreListener, StubStoreListener {

    private static final Logger logger = LoggerFactory.getLogger(ScenarioLifecycleService.class);

    /**
     * Stub states that count as available: an on scenario is moved to RUNNING only when every
     * distinct state among its stubs is one of these two.
     */
    private static final Set<StubState> runningStates =
            ImmutableSet.of(StubState.RUNNING, StubState.RECONFIGURING);

    private final StubStore stubStore;
    private final StubControlService stubControlService;
    private final ScenarioAggregateService scenarioService;

    /**
     * Last known state per scenario id, kept from store events rather than read back from the
     * store; the update helpers below compare against this cached value before sending a command.
     */
    private final Map<String, ScenarioState> scenarioStates = new HashMap<>();
    /**
     * Per scenario id, how many of its stubs are in each state; only counts are kept, not which
     * stub has which state, so a removal must name the state the stub had. Example: two RUNNING
     * stubs and one BROKEN stub are held as {RUNNING x2, BROKEN x1}.
     */
    private final Map<String, Multiset<StubState>> stubsByScenario = new HashMap<>();

    public ScenarioLifecycleService(final ScenarioStore scenarioStore, final ScenarioAggregateService scenarioService,
            final StubStore stubStore, StubControlService stubControlService) {
        this.stubStore = stubStore;
        this.stubControlService = stubControlService;
        this.scenarioService = scenarioService;

        scenarioStore.addListener(this);
        stubStore.addListener(this);

        // Construct scenario index
        for (Scenario scenario : scenarioStore.readScenarios()) {
            // Scenarios are indexed before stubs, but this pass does not check stubs against known
            // scenarios; only onStubCreated and onStubUpdated do that.
            scenarioStates.put(scenario.id, scenario.state);
        }

        // Construct stub index
        for (Stub stub : stubStore.readStubs()) {
            String scenarioId = stub.scenarioId.orNull();
            // Stubs that belong to no scenario take no part in scenario evaluation and are not
            // indexed.
            if (scenarioId == null) {
                continue;
            }

            Multiset<StubState> stubs = stubsByScenario.get(scenarioId);
            if (stubs == null) {
                // Sized by the number of StubState values, since a multiset holds at most one
                // distinct entry per state.
                stubs = HashMultiset.create(StubState.values().length);
                stubsByScenario.put(scenarioId, stubs);
            }
            stubs.add(stub.state);
        }
    }

    @Override
    public void onScenarioCreated(final Scenario scenario) {
        scenarioStates.put(scenario.id, scenario.state);
        // A scenario created already in an on state gets the same start handling as one switched
        // on later.
        if (ScenarioState.on.contains(scenario.state)) {
            onScenarioStarted(scenario);
        }
    }

    @Override
    public void onScenarioUpdated(final ScenarioUpdate update) {
        // Read once up front because both the state branch and the stub-membership check at the
        // end depend on it.
        boolean scenarioOn = update.after.state.isOn();

        if (update.changed(ScenarioUpdate.STATE)) {
            // Update index, keep track of the new state of all existing scenarios
            scenarioStates.put(update.scenarioId, update.after.state);

            // Coming from an off state: start the scenario if it is now on, and return in either
            // case, so stub-list changes in the same update get no separate handling; starting
            // already switches on every stub listed in update.after.
            if (!ScenarioState.on.contains(update.before.state)) {
                if (ScenarioState.on.contains(update.after.state)) {
                    onScenarioStarted(update.after);
                }
                return;
            }
            // Only reached when the scenario was on before; if it is still on, the state change
            // alone triggers nothing here.
            if (!scenarioOn) {
                onScenarioStopped(update.after);
            }
        }

        if (scenarioOn && update.changed(ScenarioUpdate.STUBS)) {
            // Only stubs newly added to an on scenario are switched on; stubs removed from the
            // list are not touched by this service.
            Set<String> added = Sets.difference(update.after.stubs, update.before.stubs);
            onStubsModifiedInRunningScenario(update.after, added);
        }
    }

    @Override
    public void onScenarioDeleted(final Scenario scenario) {
        // Only the state entry is dropped; the stub counts for this id stay in stubsByScenario
        // until those stubs are deleted.
        scenarioStates.remove(scenario.id);
    }

    @Override
    public void onStubCreated(final Stub stub) {
        if (!stub.scenarioId.isPresent()) {
            return;
        }

        String scenarioId = stub.scenarioId.get();
        // A stub naming an unknown scenario is deleted from the stub store, passing
        // VetoReason.OVERRIDE_ALL, instead of being counted.
        if (!scenarioStates.containsKey(scenarioId)) {
            logger.warn("Deleting stub {} because the referenced scenario ({}) does not exist", stub.id, scenarioId);
            stubStore.deleteStub(stub.id, VetoReason.OVERRIDE_ALL);
            return;
        }

        Multiset<StubState> stubs = stubsByScenario.get(scenarioId);
        if (stubs == null) {
            stubs = HashMultiset.create(StubState.values().length);
            stubsByScenario.put(scenarioId, stubs);
        }
        stubs.add(stub.state);
        // Adding a stub can change the scenario state, e.g. a BROKEN stub joining an on scenario
        // makes it BROKEN.
        evaluateScenarioState(scenarioId, stubs);
    }

    @Override
    public void onStubUpdated(final StubUpdate update) {
        // The scenario is taken from the stub's previous version, and only STATE changes are
        // handled; other stub changes leave the counts as they are.
        if (!update.before.scenarioId.isPresent()) {
            return;
        }

        String scenarioId = update.before.scenarioId.get();
        if (update.changed(StubUpdate.STATE)) {
            if (!scenarioStates.containsKey(scenarioId)) {
                logger.warn("Deleting stub {} because the referenced scenario ({}) does not exist", update.stubId,
                        scenarioId);
                stubStore.deleteStub(update.stubId, VetoReason.OVERRIDE_ALL);
                return;
            }
            Multiset<StubState> stubs = stubsByScenario.get(scenarioId);
            // Moves one count from the old state to the new one: {RUNNING x2} with a RUNNING to
            // BROKEN update becomes {RUNNING x1, BROKEN x1}, and evaluation then marks an on
            // scenario BROKEN.
            stubs.remove(update.before.state);
            stubs.add(update.after.state);
            evaluateScenarioState(scenarioId, stubs);
        }
    }

    @Override
    public void onStubDeleted(final Stub stub) {
        if (!stub.scenarioId.isPresent()) {
            return;
        }

        String scenarioId = stub.scenarioId.get();

        Multiset<StubState> stubs = stubsByScenario.get(scenarioId);
        // Stubs of scenarios that never had an indexed stub are ignored.
        if (stubs == null) {
            return;
        }
        stubs.remove(stub.state);
        // An emptied multiset is removed from the map, but evaluation still receives it; an on
        // scenario left with no stubs is then marked BROKEN via updateScenarioAsEmpty.
        if (stubs.isEmpty()) {
            stubsByScenario.remove(scenarioId);
        }
        evaluateScenarioState(scenarioId, stubs);
    }

    /**
     * Called when a scenario is switched on.
     * <p>
     * Switches off conflicting stubs as configured and switches on all the scenario's stubs.
     */
    void onScenarioStarted(final Scenario scenario) {
        // 0. If {startStub} option is set to {all} just switch off all the stubs.
        //    If the {startStub} option is set to {overlap}, we collect the operations of the scenario's stubs
        //    and switch off the stubs which provide any of these operations.
        Long domainId = scenario.domainId;
        String environmentName = scenario.environmentName;
        // Conflicting stubs are switched off before the scenario's own stubs are switched on; with
        // OVERLAP the scenario's own stubs provide those operations too, so switching on second
        // keeps them on. OVERLAP and ALL both act within the scenario's domain and environment,
        // and any other option switches nothing off.
        switch(scenario.startStubsOption) {
            case OVERLAP:
                Set<String> stubOperations = findStubOperations(scenario);
                stubControlService.switchOffBasedOnOperations(domainId, environmentName, stubOperations);
                break;
            case ALL:
                stubControlService.switchOffAll(domainId, environmentName);
                break;
        }

        // 1. Switch on each of the listed stubs
        int started = 0;
        // Each stub gets its own request; a rejection or any other exception is logged and the
        // loop moves on, so one bad id does not keep the remaining stubs from starting.
        for (String stubId : scenario.stubs) {
            try {
                // Failures after the switch-on request are detected via the scenario evaluation triggered by
                // {@link #onStubUpdated}.
                stubStore.updateStub(UpdateStubCommand.switchOnAsStarting(stubId, null),
                        VetoReason.BELONGS_TO_SCENARIO, //
                        VetoReason.ENVIRONMENT_LOCKED);
                // Counts only requests that returned without an exception.
                started++;
            } catch (CommandRejectedException ex) {
                switch (ex.code) {
                case STUB_ID_DOES_NOT_EXIST:
                    logger.warn("Scenario {} listed an invalid stub id: {}", scenario.id, stubId);
                    continue;
                case COMMAND_VETOED:
                    logger.warn("Scenario {} could not start stub {} because it was vetoed: {}", scenario.id, stubId,
                            ex.params.get(0));
                    continue;
                default:
                    logger.warn("Scenario {} could not start stub {}", scenario.id, stubId, ex);
                    continue;
                }
            } catch (Exception ex) {
                logger.warn("Scenario {} could not start stub {}", scenario.id, stubId, ex);
                continue;
            }
        }
        // If we could not start any stub, re-evaluate
        if (started == 0) {
            // When no request succeeded, no stub update events follow to trigger evaluation, so it
            // is done here; the state index already holds the on state, so a scenario listing only
            // unknown ids has no counts and is marked BROKEN as empty.
            evaluateScenarioState(scenario.id, stubsByScenario.get(scenario.id));
        }
    }

    /**
     * Called when a scenario is switched off.
     * <p>
     * Switches off all the scenario's stubs.
     */
    void onScenarioStopped(final Scenario scenario) {
        // Switch off all the stubs listed in the scenario
        for (String stubId : scenario.stubs) {
            try {
                // Unlike starting, only a missing stub id is tolerated here; any other rejection
                // is rethrown, which ends the loop and leaves the remaining listed stubs as they
                // were.
                stubStore.updateStub(UpdateStubCommand.switchOff(stubId, null), //
                        VetoReason.BELONGS_TO_SCENARIO, //
                        VetoReason.ENVIRONMENT_LOCKED);
            } catch (CommandRejectedException ex) {
                switch (ex.code) {
                case STUB_ID_DOES_NOT_EXIST:
                    logger.warn("Scenario {} listed an invalid stub id: {}", scenario.id, stubId);
                    continue;
                default:
                    throw ex;
                }
            }
        }
    }

    /**
     * Switches on stubs added to an on scenario with the same error handling as onScenarioStarted,
     * but without switching off conflicting stubs first, and always re-evaluates afterwards.
     */
    void onStubsModifiedInRunningScenario(final Scenario scenario, final Set<? extends String> addedStubIds) {
        // Switch on all the stubs which are new in the scenario
        for (String stubId : addedStubIds) {
            try {
                stubStore.updateStub(UpdateStubCommand.switchOnAsStarting(stubId, null), //
                        VetoReason.BELONGS_TO_SCENARIO, //
                        VetoReason.ENVIRONMENT_LOCKED);
            } catch (CommandRejectedException ex) {
                switch (ex.code) {
                case STUB_ID_DOES_NOT_EXIST:
                    logger.warn("Scenario {} listed an invalid stub id: {}", scenario.id, stubId);
                    continue;
                case COMMAND_VETOED:
                    logger.warn("Scenario {} could not start stub {} because it was vetoed: {}", scenario.id, stubId,
                            ex.params.get(0));
                    continue;
                default:
                    logger.warn("Scenario {} could not start stub {}", scenario.id, stubId, ex);
                    continue;
                }
            } catch (Exception ex) {
                logger.warn("Scenario {} could not start stub {}", scenario.id, stubId, ex);
            }
        }

        // Re-evaluate
        evaluateScenarioState(scenario.id, stubsByScenario.get(scenario.id));
    }

    /**
     * Decides if the given scenario state should be updated based on the state of the listed stubs and the current state
     * of the scenario.
     */
    void evaluateScenarioState(final String scenarioId, final Multiset<StubState> stubs) {
        // For an on scenario the checks run in order of precedence: no stubs, then any BROKEN,
        // then any REPAIRING, then all available. Example: {RUNNING x3, REPAIRING x1} gives
        // REPAIRING, {RUNNING x2, RECONFIGURING x1} gives RUNNING, and a mix holding any other
        // state, with none broken or repairing, leaves the scenario state unchanged.
        ScenarioState scenarioState = scenarioStates.get(scenarioId);
        if (ScenarioState.on.contains(scenarioState)) {
            if (stubs == null || stubs.isEmpty()) {
                updateScenarioAsEmpty(scenarioId, stubs);
            } else if (stubs.contains(StubState.BROKEN)) {
                updateScenarioToBroken(scenarioId, stubs);
            } else if (stubs.contains(StubState.REPAIRING)) {
                updateScenarioToRepairing(scenarioId, stubs);
            } else if (runningStates.containsAll(stubs.elementSet())) {
                updateScenarioToRunning(scenarioId, stubs);
            } else if (scenarioState == ScenarioState.BROKEN) {
                // A broken scenario is left unchanged here
            }
        } else {
            // Switch the state to STOPPED if all the stubs are in state STOPPED
            if (stubs.elementSet().equals(Collections.singleton(StubState.STOPPED))) {
                // STOPPED must be the only distinct state; a single stub in any other state keeps
                // an off scenario's state as it is.
                updateScenarioToStopped(scenarioId, stubs);
            }
        }
    }

    void updateScenarioAsEmpty(final String scenarioId, final Multiset<StubState> stubs) {
        // Each helper first compares with the cached state, so repeated evaluations with the same
        // outcome send no further command; this one ignores the stubs argument.
        if (scenarioStates.get(scenarioId) != ScenarioState.BROKEN) {
            logger.info("Updating scenario {} to broken because it has no stubs", scenarioId);
            UpdateScenarioCommand.Builder update = UpdateScenarioCommand.builder(scenarioId);
            scenarioService.updateScenario(update.state(ScenarioState.BROKEN).build());
        }
    }

    /**
     * The stubs multiset is used only in the log message, showing the counts that led to the
     * change.
     */
    void updateScenarioToBroken(final String scenarioId, final Multiset<StubState> stubs) {
        if (scenarioStates.get(scenarioId) != ScenarioState.BROKEN) {
            logger.info("Updating scenario {} to broken because at least one stub is broken: {}", scenarioId, stubs);
            UpdateScenarioCommand.Builder update = UpdateScenarioCommand.builder(scenarioId);
            scenarioService.updateScenario(update.state(ScenarioState.BROKEN).build());
        }
    }

    void updateScenarioToRepairing(final String scenarioId, final Multiset<StubState> stubs) {
        if (scenarioStates.get(scenarioId) != ScenarioState.REPAIRING) {
            logger.info("Updating scenario {} to repairing because at least one stub is repairing or starting: {}",
                    scenarioId, stubs);
            UpdateScenarioCommand.Builder update = UpdateScenarioCommand.builder(scenarioId);
            scenarioService.updateScenario(update.state(ScenarioState.REPAIRING).build());
        }
    }

    void updateScenarioToRunning(final String scenarioId, final Multiset<StubState> stubs) {
        if (scenarioStates.get(scenarioId) != ScenarioState.RUNNING) {
            logger.info("Updating scenario {} to running because all stubs are available: {}", scenarioId, stubs);
            UpdateScenarioCommand.Builder update = UpdateScenarioCommand.builder(scenarioId);
            scenarioService.updateScenario(update.state(ScenarioState.RUNNING).build());
        }
    }

    void updateScenarioToStopped(final String scenarioId, final Multiset<StubState> stubs) {
        if (scenarioStates.get(scenarioId) != ScenarioState.STOPPED) {
            logger.info("Updating scenario {} to stopped because all stubs are stopped: {}", scenarioId, stubs);
            UpdateScenarioCommand.Builder update = UpdateScenarioCommand.builder(scenarioId);
            scenarioService.updateScenario(update.state(ScenarioState.STOPPED).build());
        }
    }
    
    /**
     * Reads each listed stub from the stub store and merges their operations into one set, so an
     * operation shared by several stubs appears once.
     */
    private Set<String> findStubOperations(Scenario scenario) {
        Set<String> operations = new HashSet<>();
        for (String stubId : scenario.stubs) {
            Stub stub = stubStore.readStub(stubId);
            operations.addAll(stub.operations);
        }
        return operations;
    }

}
