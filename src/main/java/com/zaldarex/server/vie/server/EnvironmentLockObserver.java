/*
 * Enforces environment locks by vetoing stub and scenario changes requested by anyone other than
 * the lock holder. The constructor loads every stub and scenario from the two stores into handle
 * maps, then registers a tracker and a vetoer with each store. The trackers keep each handle's
 * state current as store events arrive. The vetoers read those handles to find the target's
 * domain, environment and current state. getLock resolves that environment through the domain
 * service and returns a lock only when a user other than the one in the current command context
 * holds it; a veto is skipped entirely when the caller's overrides include ENVIRONMENT_LOCKED.
 */
package com.zaldarex.server.vie.server;

import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.domains.alt.Environment;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.scenario.Scenario;
import com.zaldarex.server.vie.server.scenario.ScenarioState;
import com.zaldarex.server.vie.server.scenario.store.CreateScenarioCommand;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStore;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStoreListener;
import com.zaldarex.server.vie.server.scenario.store.ScenarioUpdate;
import com.zaldarex.server.vie.server.scenario.store.ScenarioVetoListener;
import com.zaldarex.server.vie.server.scenario.store.UpdateScenarioCommand;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubState;
import com.zaldarex.server.vie.server.stub.cmd.CreateStubCommand;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.server.stub.store.StubStore;
import com.zaldarex.server.vie.server.stub.store.StubStoreListener;
import com.zaldarex.server.vie.server.stub.store.StubUpdate;
import com.zaldarex.server.vie.server.stub.store.StubVetoListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * An observer of {@link Environment locked environments} that is responsible for the following:
 * 
 * <ul>
 * <li>Preventing other users from turning a stub on</li>
 * <li>Preventing other users from turning a stub off</li>
 * <li>Preventing other users from turning a scenario on</li>
 * <li>Preventing other users from turning a scenario off</li>
 * <li>Preventing other users from adding/removing stubs and scenarios</li>
 * <li>Preventing other users from configuring stubs, including agent tags, engine, logging.</li>
 * </ul>
 */
public class EnvironmentLockObserver {

    private static final Logger logger = LoggerFactory.getLogger(EnvironmentLockObserver.class);

    /** The domain service to query environments */
    private final DomainReadService domainService;

    private final ContextService contextService;

    /**
     * Keyed by stub id and holding only what the vetoer needs, so update and delete checks, whose
     * commands carry just an id, can find the stub's domain, environment and state without reading
     * the store.
     */
    private final Map<String, StubHandle> stubs = new HashMap<>();
    private final Map<String, ScenarioHandle> scenarios = new HashMap<>();

    @Autowired
    public EnvironmentLockObserver(final DomainReadService domainService, final ContextService contextService,
            final StubStore stubStore, final ScenarioStore scenarioStore) {
        this.domainService = domainService;
        this.contextService = contextService;

        // Existing stubs and scenarios are loaded before the listeners are added, so commands
        // against items that already existed when this observer was built can still be matched to
        // a handle.
        for (Stub stub : stubStore.readStubs())
            stubs.put(stub.id, new StubHandle(stub));

        for (Scenario scenario : scenarioStore.readScenarios())
            scenarios.put(scenario.id, new ScenarioHandle(scenario));

        // Each store gets two listeners: the tracker maintains the maps and the vetoer consults
        // them.
        stubStore.addListener(new StubTracker());
        stubStore.addListener(new EnvironmentLockStubVetoer());
        scenarioStore.addListener(new ScenarioTracker());
        scenarioStore.addListener(new EnvironmentLockScenarioVetoer());
    }

    // ---------------------------------------------------------------------------------

    /**
     * Get the lock when the task is against an {@link Environment} locked by another user, otherwise null.
     */
    private Environment.Lock getLock(final Long domainId, final String environmentName) {
        // Returns null, meaning no restriction, when the domain or environment cannot be found,
        // when the environment has no lock, or when the lock holder is the current user, so the
        // holder can keep changing everything in a locked environment.
        Domain domain = domainService.readDomain(domainId);
        if (domain == null)
            return null;

        // The environment map is keyed by the comparable form of the name, so the raw name from
        // the command or handle is converted before the lookup.
        Environment environment = domain.environments.get(Domain.comparableEnvironmentKey(environmentName));
        if (environment == null)
            return null;

        if (!environment.lock.isPresent())
            return null;

        Environment.Lock lock = environment.lock.get();
        String currentUser = contextService.getCommandContext().getUser().getName();
        return lock.lockedBy.equals(currentUser) ? null : lock;
    }

    // ---------------------------------------------------------------------------------

    private final class EnvironmentLockStubVetoer implements StubVetoListener {

        /**
         * Single reusable result returned whenever a stub change is refused.
         */
        private final Set<VetoReason> ENVIRONMENT_LOCKED = Collections
                .singleton(VetoReason.ENVIRONMENT_LOCKED);

        @Override
        public Set<VetoReason> vetoStubCreate(final CreateStubCommand cmd,
                final Set<VetoReason> overrides) {
            // An override for ENVIRONMENT_LOCKED lets the command through without consulting the
            // lock.
            if (overrides.contains(VetoReason.ENVIRONMENT_LOCKED))
                return NONE;
            // Creating a stub in an off state is allowed even in a locked environment; only a
            // create that would start a stub is checked.
            if (StubState.off.contains(cmd.state))
                return NONE;

            Environment.Lock lock = getLock(cmd.domainId, cmd.environmentName);
            if (lock == null)
                return NONE;

            logger.info("Vetoing creating stub because the environment is locked by {}",
                    lock.lockedBy);
            return ENVIRONMENT_LOCKED;
        }

        @Override
        public Set<VetoReason> vetoStubUpdate(final UpdateStubCommand cmd,
                final Set<VetoReason> overrides) {
            if (overrides.contains(VetoReason.ENVIRONMENT_LOCKED))
                return NONE;

            // The stub's domain and environment come from the tracked handle, not the command; an
            // unknown id is logged and not vetoed.
            StubHandle stub = stubs.get(cmd.stubId);
            if (stub == null) {
                logger.warn("Unable to veto stub update because stub {} is unknown", cmd.stubId);
                return NONE;
            }

            Environment.Lock lock = getLock(stub.domainId, stub.environmentName);
            if (lock == null)
                return NONE;

            // Checks run in order, and a configuration change to a stub whose tracked state is on
            // is refused first, while an off stub may be reconfigured freely. Example: for a
            // running stub, a command carrying only a log level is vetoed here; the same command
            // on an off stub falls through and, with no state in the command, returns NONE.
            if (StubState.on.contains(stub.state) && isConfigurationChange(cmd)) {
                logger.info("Vetoing updating stub because the environment is locked by {}",
                        lock.lockedBy);
                return ENVIRONMENT_LOCKED;
            }
            // A null state means the command does not change state; otherwise only a switch
            // between off and on is refused, so a command that keeps the stub on, or keeps it off,
            // passes.
            if (cmd.state != null) {
                if (stub.state.isOff() && cmd.state.isOn()) {
                    logger.info("Vetoing starting stub because the environment is locked by {}",
                            lock.lockedBy);
                    return ENVIRONMENT_LOCKED;
                }
                if (stub.state.isOn() && cmd.state.isOff()) {
                    logger.info("Vetoing stopping stub because the environment is locked by {}",
                            lock.lockedBy);
                    return ENVIRONMENT_LOCKED;
                }
            }
            return NONE;
        }

        @Override
        public Set<VetoReason> vetoStubDelete(final String stubId,
                final Set<VetoReason> overrides) {
            if (overrides.contains(VetoReason.ENVIRONMENT_LOCKED))
                return NONE;

            StubHandle stub = stubs.get(stubId);
            if (stub == null) {
                logger.warn("Unable to veto stub update because stub {} is unknown", stubId);
                return NONE;
            }
            Environment.Lock lock = getLock(stub.domainId, stub.environmentName);
            if (lock == null)
                return NONE;
            // Deleting an off stub in a locked environment is allowed; only stubs whose tracked
            // state is on are protected.
            if (StubState.on.contains(stub.state)) {
                logger.info("Vetoing deleting stub because the environment is locked by {}",
                        lock.lockedBy);
                return ENVIRONMENT_LOCKED;
            }
            return NONE;
        }

        /**
         * True when any configurable field is set: a present value for agent tags, dedicated
         * engine, the performance optimisation flag, JVM arguments, log level, response time
         * distribution, version or worker thread count, or a non-empty set of inputs to update. A
         * command that only changes state returns false.
         */
        private boolean isConfigurationChange(final UpdateStubCommand cmd) {
            if (cmd.agentTags.isPresent())
                return true;
            if (cmd.dedicatedEngine.isPresent())
                return true;
            if (cmd.disablePerformanceOptimisations.isPresent())
                return true;
            if (!cmd.inputsToUpdate.isEmpty())
                return true;
            if (cmd.jvmArguments.isPresent())
                return true;
            if (cmd.logLevel.isPresent())
                return true;
            if (cmd.responseTimeDistribution.isPresent())
                return true;
            if (cmd.version.isPresent())
                return true;
            if (cmd.workerThreadCount.isPresent())
                return true;
            return false;
        }
    }

    // ---------------------------------------------------------------------------------

    private final class EnvironmentLockScenarioVetoer implements ScenarioVetoListener {

        /**
         * Single reusable result returned whenever a scenario change is refused.
         */
        private final Set<VetoReason> ENVIRONMENT_LOCKED = Collections
                .singleton(VetoReason.ENVIRONMENT_LOCKED);

        @Override
        public Set<VetoReason> vetoScenarioCreate(final CreateScenarioCommand cmd,
                final Set<VetoReason> overrides) {
            if (overrides.contains(VetoReason.ENVIRONMENT_LOCKED))
                return NONE;
            // As for stubs, creating a scenario in an off state is never checked against the lock.
            if (ScenarioState.off.contains(cmd.state))
                return NONE;

            Environment.Lock lock = getLock(cmd.domainId, cmd.environmentName);
            if (lock == null)
                return NONE;

            logger.info("Vetoing creating scenario because the environment is locked by {}",
                    lock.lockedBy);
            return ENVIRONMENT_LOCKED;
        }

        @Override
        public Set<VetoReason> vetoScenarioUpdate(final UpdateScenarioCommand cmd,
                final Set<VetoReason> overrides) {
            if (overrides.contains(VetoReason.ENVIRONMENT_LOCKED))
                return NONE;

            ScenarioHandle scenario = scenarios.get(cmd.scenarioId);
            if (scenario == null) {
                logger.warn("Unable to veto scenario update because scenario {} is unknown", cmd.scenarioId);
                return NONE;
            }
            Environment.Lock lock = getLock(scenario.domainId, scenario.environmentName);
            if (lock == null)
                return NONE;

            // Adding or removing stubs from a running scenario counts as a configuration change
            // and is refused; a scenario that is off can have its stub list edited.
            if (ScenarioState.on.contains(scenario.state) && ((!cmd.stubsToAdd.isEmpty()
                    || !cmd.stubsToRemove.isEmpty()))) {
                logger.info("Vetoing updating scenario because the environment is locked by {}",
                        lock.lockedBy);
                return ENVIRONMENT_LOCKED;
            }
            // A null state leaves the scenario's state unchanged and passes; otherwise only
            // starting or stopping is refused.
            if (cmd.state != null) {
                if (ScenarioState.off.contains(scenario.state)
                        && ScenarioState.on.contains(cmd.state)) {
                    logger.info("Vetoing starting scenario because the environment is locked by {}",
                            lock.lockedBy);
                    return ENVIRONMENT_LOCKED;
                }
                if (ScenarioState.on.contains(scenario.state)
                        && ScenarioState.off.contains(cmd.state)) {
                    logger.info("Vetoing stopping scenario because the environment is locked by {}",
                            lock.lockedBy);
                    return ENVIRONMENT_LOCKED;
                }
            }
            return NONE;

        }

        @Override
        public Set<VetoReason> vetoScenarioDelete(final String scenarioId,
                final Set<VetoReason> overrides) {
            if (overrides.contains(VetoReason.ENVIRONMENT_LOCKED))
                return NONE;

            ScenarioHandle scenario = scenarios.get(scenarioId);
            if (scenario == null) {
                logger.warn("Unable to veto scenario delete because scenario {} is unknown", scenarioId);
                return NONE;
            }
            Environment.Lock lock = getLock(scenario.domainId, scenario.environmentName);
            if (lock == null)
                return NONE;
            // Only scenarios whose tracked state is on are protected from deletion.
            if (ScenarioState.on.contains(scenario.state)) {
                logger.info("Vetoing deleting scenario because the environment is locked by {}",
                        lock.lockedBy);
                return ENVIRONMENT_LOCKED;
            }
            return NONE;
        }
    }

    // ---------------------------------------------------------------------------------

    private final class StubTracker implements StubStoreListener {

        /**
         * Mirrors store events into the stubs map: a created stub gets a new handle, an update
         * copies only the new state, and a delete drops the handle.
         */
        @Override
        public void onStubCreated(final Stub stub) {
            stubs.put(stub.id, new StubHandle(stub));
        }

        @Override
        public void onStubUpdated(final StubUpdate update) {
            // Looks the handle up by the update's stub id and copies its after-state into it.
            stubs.get(update.stubId).update(update);
        }

        @Override
        public void onStubDeleted(final Stub stub) {
            stubs.remove(stub.id);
        }
    }

    /**
     * Keeps the scenarios map in step with the scenario store in the same way the stub tracker
     * does for stubs.
     */
    private final class ScenarioTracker implements ScenarioStoreListener {

        @Override
        public void onScenarioCreated(final Scenario scenario) {
            scenarios.put(scenario.id, new ScenarioHandle(scenario));
        }

        @Override
        public void onScenarioUpdated(final ScenarioUpdate update) {
            scenarios.get(update.scenarioId).update(update);
        }

        @Override
        public void onScenarioDeleted(final Scenario scenario) {
            scenarios.remove(scenario.id);
        }
    }

    /**
     * Domain and environment are fixed when the handle is created; only state changes afterwards,
     * taken from the after side of each update.
     */
    private static class StubHandle {
        final Long domainId;
        final String environmentName;
        StubState state;

        StubHandle(final Stub stub) {
            domainId = stub.domainId;
            environmentName = stub.environmentName;
            state = stub.state;
        }

        void update(final StubUpdate update) {
            this.state = update.after.state;
        }
    }

    /**
     * Same shape as StubHandle, for scenarios.
     */
    private static class ScenarioHandle {
        final Long domainId;
        final String environmentName;
        ScenarioState state;

        ScenarioHandle(final Scenario scenario) {
            domainId = scenario.domainId;
            environmentName = scenario.environmentName;
            state = scenario.state;
        }

        void update(final ScenarioUpdate update) {
            this.state = update.after.state;
        }
    }
}
