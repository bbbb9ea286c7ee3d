package com.zaldarex.server.vie.server.scenario;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.context.ThreadContextService;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.Activity.Type;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.CommandRejectedException.Code;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.scenario.store.CreateScenarioCommand;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStore;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStoreListener;
import com.zaldarex.server.vie.server.scenario.store.ScenarioUpdate;
import com.zaldarex.server.vie.server.scenario.store.UpdateScenarioCommand;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubState;
import com.zaldarex.server.vie.server.stub.cmd.CreateStubCommand;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.server.stub.store.StubStore;
import com.zaldarex.server.vie.server.stub.store.StubVetoListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ScenarioWriteService {

    private final StubStore stubStore;
    private final ScenarioStore scenarioStore;

    private final Map<String, ScenarioHandle> scenarios = new HashMap<>();
    /**
     * Stub id to the handle of the scenario that holds it. A stub can map to only one scenario.
     */
    private final Map<String, ScenarioHandle> stubsInScenarios = new HashMap<>();
    /**
     * A HashMultimap holds a given handle at most once per environment. Handles use identity
     * equality, so removal needs the same handle object that tracks the scenario.
     */
    private final Multimap<EnvironmentKey, ScenarioHandle> runningScenarios = HashMultimap.create();

    private final PermissionCheckService permissionCheckService;

    public ScenarioWriteService(final StubStore stubStore,
            final ScenarioStore scenarioStore, PermissionCheckService permissionCheckService) {
        this.stubStore = stubStore;
        this.permissionCheckService = permissionCheckService;
        this.scenarioStore = scenarioStore;
        // The tracker's constructor reads scenarioStore and fills the three maps. So scenarioStore
        // must be assigned before this line, and the maps are populated before any listener
        // callback arrives.
        this.scenarioStore.addListener(new RevisionTracker());
        this.stubStore.addListener(new PreventControlWhenPartOfScenarioListener());
    }

    /**
     * Creates a new scenario with stubs with given IDs. This requires that all given stubs are
     * from the same domain and environment - if any is removed by another API call while this
     * call is in progress, the call will fail due to stub IDs not existing.
     * 
     * @return the scenario
     * @throws CommandRejectedException with {@link Code#STUB_ID_DOES_NOT_EXIST} or
     * {@link Code#SCENARIO_STUBS_NEED_SAME_DOMAIN} or {@link Code#SCENARIO_STUBS_NEED_SAME_ENVIRONMENT}
     */
    public Scenario createScenario(final String name, final Set<String> stubIds) {
        return createScenario(name, null, null, stubIds);
    }

    /**
     * Creates a new scenario with cloned stubs with given IDs. This requires that all given stubs are
     * from the same domain and environment - if any is removed by another API call while this
     * call is in progress, the call will fail due to stub IDs not existing. And any new stub needs to
     * match domainId and environmentName, otherwise method will throw exception.
     * 
     * @param name if name is null, then scenario will not be named
     * @param domainId id of the domain of the scenario. If it is NULL the domain of the first stub is
     * used, and all stubs should be within the same domain if not exception is thrown
     * @param environmentName name of the environment of the scenario and of all stubs. If it's NULL
     * the environment of the first stub is used
     * @param stubIds all stubIds will be cloned and clones ids are used as a scenario stubs ids
     * @return the scenario
     * @throws CommandRejectedException with {@link Code#STUB_ID_DOES_NOT_EXIST} or
     * {@link Code#SCENARIO_STUBS_NEED_SAME_DOMAIN} or {@link Code#SCENARIO_STUBS_NEED_SAME_ENVIRONMENT}
     */
    public Scenario createScenario(final String name, Long domainId, String environmentName,
            final Set<String> stubIds) {
        Set<Stub> sourceStubs = stubStore.readStubs(stubIds);
        // readStubs returns only the stubs that exist, so any unknown id makes the result smaller
        // than the request. An empty request passes this check.
        if (sourceStubs.size() != stubIds.size()) {
            throw new CommandRejectedException(Code.STUB_ID_DOES_NOT_EXIST);
        }
        // The first stub in set order supplies the domain. Which stub comes first does not matter,
        // because the loop below rejects any stub that differs.
        if (domainId == null) {
            if (sourceStubs.isEmpty()) {
                throw new CommandRejectedException(Code.SCENARIO_NEEDS_ONE_STUB);
            }
            domainId = sourceStubs.iterator().next().domainId;
        }
        // Permission can only be checked once the domain is known. With a null domainId, unknown
        // stub ids or an empty set are therefore reported before ForbiddenException.
        if (!permissionCheckService.checkPermission(Permission.CREATE_SCENARIO, new DomainId(domainId))) {
            throw new ForbiddenException();
        }
        if (environmentName == null) {
            if (sourceStubs.isEmpty()) {
                throw new CommandRejectedException(Code.SCENARIO_NEEDS_ONE_STUB);
            }
            environmentName = sourceStubs.iterator().next().environmentName;
        }
        for (Stub stub : sourceStubs) {
            if (domainId.longValue() != stub.domainId) {
                throw new CommandRejectedException(Code.SCENARIO_STUBS_NEED_SAME_DOMAIN,
                        domainId, stub.domainId);
            }
            if (!environmentName.equals(stub.environmentName)) {
                throw new CommandRejectedException(Code.SCENARIO_STUBS_NEED_SAME_ENVIRONMENT,
                        environmentName, stub.environmentName);
            }
        }
        // Names are unique only within a single domain and environment pair. A null name skips the
        // check, so any number of unnamed scenarios may coexist.
        if (name != null && environmentName != null && domainId != null) {
            for (Scenario scenario : scenarioStore.readScenarios()) {
                if (name.equals(scenario.name) && environmentName.equals(scenario.environmentName)
                        && domainId.equals(scenario.domainId)) {
                    throw new CommandRejectedException(Code.SCENARIO_NAME_ALREADY_EXISTS);
                }
            }
        }
        CreateScenarioCommand.Builder create = CreateScenarioCommand.builder();
        create.domainId(domainId);
        create.environmentName(environmentName);
        create.name(name);
        create.activity(new Activity(Type.SCENARIO_CREATED,
                System.currentTimeMillis(), ThreadContextService.currentUserOrNull()));
        create.state(ScenarioState.STOPPED);
        // The scenario is created empty and in STOPPED state first, because each clone needs the
        // new scenario id. The clone ids are then attached in a second update.
        String scenarioId = scenarioStore.createScenario(create.build()).id;
        Set<String> cloneIds = new HashSet<>();
        for (Stub sourceStub : sourceStubs) {
            CreateStubCommand.Builder cmd = CreateStubCommand.builder();
            cmd.clone(sourceStub);
            cmd.scenarioId(scenarioId);
            String clonedId = stubStore.createStub(cmd.build()).id;
            cloneIds.add(clonedId);
        }
        UpdateScenarioCommand.Builder update = UpdateScenarioCommand.builder(scenarioId);
        update.stubsToAdd(cloneIds);
        // This assumes the tracker's onScenarioCreated has already put a handle for the new id by
        // the time createScenario returns. If it has not, get returns null and this line throws
        // before the stubs are attached.
        String revision = scenarios.get(scenarioId).revision;
        return scenarioStore.updateScenario(update.build(), revision).after;
    }

    /**
     * Updates a scenario. Adding stubs will create a new clone of the stub - but the domain and
     * environment of the clone must match the scenario. Updating state is not allowed.
     * 
     * @return the scenario
     * @throws CommandRejectedException with {@link Code#SCENARIO_ID_DOES_NOT_EXIST}
     * or {@link Code#STUB_ID_DOES_NOT_EXIST} or {@link Code#SCENARIO_DOES_NOT_CONTAIN_STUB}
     * or {@link Code#SCENARIO_STUBS_NEED_SAME_DOMAIN} or {@link Code#SCENARIO_STUBS_NEED_SAME_ENVIRONMENT}
     */
    public Scenario updateScenario(final UpdateScenarioCommand update) {

        ScenarioHandle scenario = scenarios.get(update.scenarioId);
        if (scenario == null) {
            throw new CommandRejectedException(Code.SCENARIO_ID_DOES_NOT_EXIST, update.scenarioId);
        }
        if (!permissionCheckService.checkPermission(Permission.MODIFY_SCENARIO, new DomainId(scenario.domainId))) {
            throw new ForbiddenException();
        }
        Set<Stub> sourceStubs = stubStore.readStubs(update.stubsToAdd);
        if (sourceStubs.size() != update.stubsToAdd.size()) {
            // Only one missing id is reported. Which one depends on set iteration order.
            Set<String> badIds = new HashSet<String>(update.stubsToAdd);
            for (Stub good : sourceStubs) {
                badIds.remove(good.id);
            }
            throw new CommandRejectedException(Code.STUB_ID_DOES_NOT_EXIST, Iterables.getFirst(
                    badIds, null));
        }
        // stubsToRemove must hold ids of the scenario's own stubs, which are clones, not the
        // source stubs.
        if (!scenario.stubs.containsAll(update.stubsToRemove)) {
            throw new CommandRejectedException(
                    Code.SCENARIO_DOES_NOT_CONTAIN_STUB);
        }
        for (Stub stub : sourceStubs) {
            if (scenario.domainId.longValue() != stub.domainId) {
                throw new CommandRejectedException(Code.SCENARIO_STUBS_NEED_SAME_DOMAIN,
                        scenario.domainId, stub.domainId);
            }
            if (!scenario.environmentName.equals(stub.environmentName)) {
                throw new CommandRejectedException(Code.SCENARIO_STUBS_NEED_SAME_ENVIRONMENT,
                        scenario.environmentName, stub.environmentName);
            }
        }
        // State is rejected only after the other checks have passed. State changes go through
        // startScenario, stopScenario and stopAll.
        if (update.state != null) {
            throw new IllegalArgumentException("Updates should not include state changes");
        }
        if (update.name.isPresent() && scenario.environmentName != null && scenario.domainId != null) {
            for (Scenario existingScenario : scenarioStore.readScenarios()) {
                // The scenario's own id is excluded, so an update may keep its current name.
                if (update.name.get().equals(existingScenario.name) && scenario.environmentName.equals(existingScenario.environmentName)
                        && scenario.domainId.equals(existingScenario.domainId) && !update.scenarioId.equals(existingScenario.id)) {
                    throw new CommandRejectedException(Code.SCENARIO_NAME_ALREADY_EXISTS);
                }
            }
        }
        Scenario updated;
        // With nothing to add, the caller's command goes to the store unchanged. Otherwise it is
        // rebuilt so that the source stub ids are replaced by the ids of fresh clones. Only name,
        // description, startStubsOption and stubsToRemove are carried into the rebuilt command.
        if (update.stubsToAdd.isEmpty()) {
            updated = scenarioStore.updateScenario(update, scenario.revision).after;
        }
        else {
            // clone the update, but with the stubsToAdd replaced
            UpdateScenarioCommand.Builder clonedUpdate = UpdateScenarioCommand.builder(update.scenarioId);
            if (update.name.isPresent()) {
                clonedUpdate.name(update.name.get());
            }
            if (update.description.isPresent()) {
                clonedUpdate.description(update.description.get());
            }
            if (update.startStubsOption.isPresent()) {
                clonedUpdate.startStubsOption(update.startStubsOption.get());
            }
            clonedUpdate.stubsToRemove(update.stubsToRemove);
            for (Stub sourceStub : sourceStubs) {
                CreateStubCommand.Builder cmd = CreateStubCommand.builder();
                cmd.clone(sourceStub);
                cmd.scenarioId(update.scenarioId);
                String clonedId = stubStore.createStub(cmd.build()).id;
                clonedUpdate.stubsToAdd(clonedId);
            }
            updated = scenarioStore.updateScenario(clonedUpdate.build(), scenario.revision).after;
        }
        // Stubs are deleted only after the scenario no longer lists them. OVERRIDE_ALL is passed
        // because the stub veto listener refuses deletes of stubs that are still recorded in
        // stubsInScenarios.
        for (String stubId : update.stubsToRemove) {
            stubStore.deleteStub(stubId, VetoReason.OVERRIDE_ALL);
        }
        return updated;
    }

    /**
     * Deletes a scenario (and its stubs).
     * 
     * @return the deleted scenario
     * @throws CommandRejectedException with {@link Code#SCENARIO_ID_DOES_NOT_EXIST}
     */
    public Scenario deleteScenario(final String scenarioId) {
        ScenarioHandle scenario = scenarios.get(scenarioId);
        if (scenario == null) {
            throw new CommandRejectedException(Code.SCENARIO_ID_DOES_NOT_EXIST, scenarioId);
        }
        if (!permissionCheckService.checkPermission(Permission.SCENARIO_DELETE,new DomainId(scenario.domainId))) {
            throw new ForbiddenException();
        }
        // The handle is read before the delete, so its stub set is still available for the loop
        // that follows.
        Scenario deleted = scenarioStore.deleteScenario(scenarioId, scenario.revision);
        for (String stubId : scenario.stubs) {
            stubStore.deleteStub(stubId, VetoReason.OVERRIDE_ALL);
        }
        return deleted;
    }

    /**
     * Starts the stubs in a scenario. If the scenario is already running, this will do nothing (and
     * return false).
     * 
     * @return false if it was already running, or true if this method caused it to start
     * @throws CommandRejectedException with {@link Code#SCENARIO_ID_DOES_NOT_EXIST}
     */
    public boolean startScenario(final String scenarioId) {
        ScenarioHandle scenario = scenarios.get(scenarioId);
        if (scenario == null) {
            throw new CommandRejectedException(Code.SCENARIO_ID_DOES_NOT_EXIST, scenarioId);
        }
        // The running check comes before the permission check. A caller without start permission
        // therefore gets false for an already running scenario instead of ForbiddenException.
        if (scenario.on) {
            return false;
        }
        if (!permissionCheckService.checkPermission(Permission.API_SCENARIOS_START, new DomainId(scenario.domainId))) {
            throw new ForbiddenException();
        }
        UpdateScenarioCommand.Builder start = UpdateScenarioCommand.builder(scenarioId);
        // Only the STARTING state is requested here. The handle's on flag changes later, in
        // onScenarioUpdated, once the stored state is one listed in ScenarioState.on.
        start.state(ScenarioState.STARTING);
        scenarioStore.updateScenario(start.build(), scenario.revision);
        return true;
    }

    /**
     * Stops the stubs in a scenario. If the scenario is already stopped, this will do nothing (and
     * return false).
     * 
     * @return false if it was already stopped, or true if this method caused it to stop
     * @throws CommandRejectedException with {@link Code#SCENARIO_ID_DOES_NOT_EXIST}
     */
    public boolean stopScenario(final String scenarioId) {
        ScenarioHandle scenario = scenarios.get(scenarioId);
        if (scenario == null) {
            throw new CommandRejectedException(Code.SCENARIO_ID_DOES_NOT_EXIST, scenarioId);
        }
        // As in startScenario, an already stopped scenario returns false before permission is
        // checked.
        if (!scenario.on) {
            return false;
        }
        if (!permissionCheckService.checkPermission(Permission.API_SCENARIOS_STOP, new DomainId(scenario.domainId))) {
            throw new ForbiddenException();        }
        UpdateScenarioCommand.Builder stop = UpdateScenarioCommand.builder(scenarioId);
        stop.state(ScenarioState.STOPPING);
        scenarioStore.updateScenario(stop.build(), scenario.revision);
        return true;
    }
    
    /**
     * Stops all running scenario in a given environment.
     * @param domainId - domain id to which the environment belongs
     * @param environmentName - name of the environment
     * @throws ForbiddenException
     */
    public void stopAll(Long domainId, String environmentName){
        if (!permissionCheckService.checkPermission(Permission.API_SCENARIOS_STOP, new DomainId(domainId))) {
            throw new ForbiddenException();
        }
        // Copied because each updateScenario call can reach onScenarioUpdated. If the new state is
        // not in ScenarioState.on, that callback removes the handle from runningScenarios while
        // this loop is still iterating.
        Set<ScenarioHandle> running = new HashSet<>(runningScenarios.get(new EnvironmentKey(domainId,
                environmentName)));
        for (ScenarioHandle scenario : running) {
            UpdateScenarioCommand.Builder stop = UpdateScenarioCommand.builder(scenario.id);
            stop.state(ScenarioState.STOPPING);
            scenarioStore.updateScenario(stop.build(), scenario.revision);
        }
    }

    /**
     * A cached view of a stored scenario, kept current by RevisionTracker. The revision, stubs and
     * on fields change in place, and every map shares the same instance. owner is null when no
     * creation activity is recorded.
     */
    private static class ScenarioHandle {
        final String id;
        final Long domainId;
        final String environmentName;
        final String owner;
        String revision;
        Set<? extends String> stubs;
        boolean on;

        ScenarioHandle(final Scenario scenario) {
            id = scenario.id;
            domainId = scenario.domainId;
            environmentName = scenario.environmentName;
            Activity creation = scenario.lastActivityByType.get(Type.SCENARIO_CREATED);
            if (creation != null) {
                owner = creation.by;
            }
            else {
                owner = null;
            }
            revision = scenario.revision;
            stubs = scenario.stubs;
            // on is true only for states listed in ScenarioState.on, so a scenario in STARTING
            // counts as on only if that set includes it.
            on = ScenarioState.on.contains(scenario.state);
        }
    }

    /**
     * Keeps each stub's on/off state in line with its scenario and blocks deleting any stub that a
     * scenario still holds. The delete veto does not look at overrides.
     */
    private class PreventControlWhenPartOfScenarioListener extends StubVetoListener.Adapter {

        @Override
        public Set<VetoReason> vetoStubUpdate(final UpdateStubCommand cmd, final Set<VetoReason> overrides) {
            // Passing BELONGS_TO_SCENARIO as an override lifts every state check below.
            if (overrides.contains(VetoReason.BELONGS_TO_SCENARIO)) {
                return NONE;
            }
            // Updates that leave the stub state alone are never vetoed.
            if (cmd.state == null) {
                return NONE;
            }
            ScenarioHandle scenario = stubsInScenarios.get(cmd.stubId);
            if (scenario == null) {
                return NONE;
            }
            // A stub in a running scenario cannot be switched off, and a stub in a stopped
            // scenario cannot be switched on. Target states in neither StubState set pass.
            if (scenario.on && StubState.off.contains(cmd.state)) {
                return Collections.singleton(VetoReason.BELONGS_TO_SCENARIO);
            }
            if (!scenario.on && StubState.on.contains(cmd.state)) {
                return Collections.singleton(VetoReason.BELONGS_TO_SCENARIO);
            }
            return NONE;
        }
        
        @Override
        public Set<VetoReason> vetoStubDelete(final String stubId, final Set<VetoReason> overrides) {
            if (stubsInScenarios.containsKey(stubId)) {
                return Collections.singleton(VetoReason.BELONGS_TO_SCENARIO);
            }
            return NONE;
        }
        

    }

    private class RevisionTracker implements ScenarioStoreListener {

        private RevisionTracker() {
            for (Scenario scenario : scenarioStore.readScenarios()) {
                ScenarioHandle handle = new ScenarioHandle(scenario);
                scenarios.put(scenario.id, handle);
                for (String stubId : scenario.stubs) {
                    stubsInScenarios.put(stubId, handle);
                }
                if (handle.on) {
                    runningScenarios.put(
                            new EnvironmentKey(scenario.domainId, scenario.environmentName),
                            handle);
                }
            }
        }

        @Override
        public void onScenarioCreated(final Scenario scenario) {
            ScenarioHandle handle = new ScenarioHandle(scenario);
            scenarios.put(scenario.id, handle);
            for (String stubId : scenario.stubs) {
                stubsInScenarios.put(stubId, handle);
            }
            if (handle.on) {
                runningScenarios.put(new EnvironmentKey(scenario.domainId, scenario.environmentName),
                        handle);
            }
        }

        @Override
        public void onScenarioUpdated(final ScenarioUpdate update) {
            // This assumes every update concerns a scenario the tracker already holds. An unknown
            // id causes a NullPointerException.
            ScenarioHandle scenario = scenarios.get(update.scenarioId);
            scenario.revision = update.after.revision;
            scenario.stubs = update.after.stubs;
            // state changed
            if (update.changed(ScenarioUpdate.STATE)) {
                // The multimap changes only on an off-to-on or on-to-off transition. Updates
                // within the same side leave it alone.
                boolean wasOn = scenario.on;
                scenario.on = ScenarioState.on.contains(update.after.state);
                if (!wasOn && scenario.on) {
                    runningScenarios.put(
                            new EnvironmentKey(scenario.domainId, scenario.environmentName),
                            scenario);
                }
                else if (wasOn && !scenario.on) {
                    runningScenarios.remove(
                            new EnvironmentKey(scenario.domainId, scenario.environmentName),
                            scenario);
                }
            }
            // stubs changed
            if (update.changed(ScenarioUpdate.STUBS)) {
                // remove the old ones, put the new ones
                // should be safe to call both regardless of add or remove:
                stubsInScenarios.keySet().removeAll(Sets.difference(update.before.stubs, update.after.stubs));
                for (String stubId : Sets.difference(update.after.stubs, update.before.stubs)) {
                    stubsInScenarios.put(stubId, scenario);
                }
            }
        }

        @Override
        public void onScenarioDeleted(final Scenario scenario) {
            ScenarioHandle handle = scenarios.remove(scenario.id);
            // runningScenarios.remove does nothing when the scenario was not running.
            stubsInScenarios.keySet().removeAll(scenario.stubs);
            runningScenarios.remove(new EnvironmentKey(scenario.domainId, scenario.environmentName),
                    handle);
        }

    }
    
    /**
     * Value equality over both fields, allowing nulls, so that a freshly built key finds the
     * entries stored under an equal key.
     */
    private static class EnvironmentKey {
        public final Long domainId;
        public final String name;
        
        public EnvironmentKey(Long domainId, String name) {
            this.domainId = domainId;
            this.name = name;
        }
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Example: a null domainId and a null name give 31 * (31 * 1 + 0) + 0 = 961.
            result = prime * result + ((domainId == null) ? 0 : domainId.hashCode());
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            EnvironmentKey other = (EnvironmentKey) obj;
            if (domainId == null) {
                if (other.domainId != null)
                    return false;
            } else if (!domainId.equals(other.domainId))
                return false;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }
    }
    
}
