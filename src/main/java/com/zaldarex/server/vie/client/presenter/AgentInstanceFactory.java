/*
 * Converts the wire-level agent and stub objects sent by the server into client-side dashboard
 * models, and records each pairing in both directions. Agent and standard stub models are cached
 * by their wire object, so feeding in the same or an equal wire object again returns the existing
 * model, refreshed in place when a new object arrives. Reverse maps let later work, such as
 * building a StopStubAction, recover the wire object behind a model. Agent creation and stub
 * creation call each other, because each stub refers to its agent and each agent lists its stubs.
 * Database stubs are always built fresh and are only mapped back to their wire form.
 */
package com.zaldarex.server.vie.client.presenter;

import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceStatus;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperationStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.shared.action.StopStubAction;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstanceStatus;
import com.zaldarex.server.vie.shared.datamodel.WireDatabaseStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceStatus;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;
import com.zaldarex.server.vie.shared.datamodel.WireSystemStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgentInstanceFactory {

    /**
     * Maps each model to the latest wire object seen for it. create keeps this map current, so
     * toWireAgentInstance returns the newest wire data.
     */
    private final Map<AgentInstanceModel, WireAgentInstance> agentsReverseCache = new HashMap<AgentInstanceModel, WireAgentInstance>();
    /**
     * Because this is a HashMap, a later wire object that is equal to an earlier one finds the
     * same model.
     */
    private final Map<WireAgentInstance, AgentInstanceModel> agentsCache = new HashMap<WireAgentInstance, AgentInstanceModel>();

    private final Map<StandardOperationStubInstance, WireStubInstance> stubsReverseCache = new HashMap<StandardOperationStubInstance, WireStubInstance>();
    private final Map<WireStubInstance, StandardOperationStubInstance> stubsCache = new HashMap<WireStubInstance, StandardOperationStubInstance>();

    /**
     * Only a model-to-wire map exists for database stubs. With no wire-to-model lookup, each
     * create builds a new model.
     */
    private final Map<DatabaseStubInstance, WireDatabaseStubInstance> databaseStubsCache = new HashMap<DatabaseStubInstance, WireDatabaseStubInstance>();

    private final StubDefinitionFactory stubDefinitionFactory;

    public AgentInstanceFactory(StubDefinitionFactory stubDefinitionFactory) {
        this.stubDefinitionFactory = stubDefinitionFactory;
    }

    public AgentInstanceModel create(WireAgentInstance wireAgentInstance) {
        // A null wire agent gives a null model, so a stub without an agent gets a null agent.
        if (wireAgentInstance == null) {
            return null;
        }

        if (agentsCache.containsKey(wireAgentInstance)) {
            final AgentInstanceModel agentInstanceModel = agentsCache.get(wireAgentInstance);
            final WireAgentInstance originalWireAgent = agentsReverseCache.get(agentInstanceModel);

            // This is an identity check. The same object means nothing changed, and the model is
            // returned as it is. An equal but distinct object counts as a fresh snapshot and
            // refreshes the model.
            if (originalWireAgent != wireAgentInstance) {
                // The reverse map is updated before the stubs are rebuilt. When a stub's create
                // looks up this same wire agent object, it finds it current and returns the model
                // without entering this refresh again.
                agentsReverseCache.put(agentInstanceModel, wireAgentInstance);

                final List<StubInstance> runningStubs = agentInstanceModel.getRunningStubs();
                // The model's own list is cleared and refilled, so its stubs match this wire
                // snapshot exactly, and stubs no longer reported drop out.
                runningStubs.clear();
                runningStubs.addAll(createStubs(wireAgentInstance.getWireStubs(), wireAgentInstance.getEnvironment()));

                updateFromWireObject(agentInstanceModel, wireAgentInstance);
            }
            return agentInstanceModel;
        }

        // The list starts empty, is handed to the model now and is filled only after the model is
        // cached. Creating each stub resolves its agent through create, and that lookup must find
        // this model rather than build a second one.
        final List<StubInstance> stubs = new ArrayList<>(wireAgentInstance.getWireStubs().size());
        final String agentId = wireAgentInstance.getId();
        final String remoteAddress = wireAgentInstance.getRemoteAddress();
        final String agentVersion = wireAgentInstance.getAgentVersion();
        final WireSystemStats wireStats = wireAgentInstance.getWireStats();

        // Precondition: the wire agent carries system stats, which are read here without a null
        // check.
        final int processors = wireStats.getAvailableProcessors();
        final String osName = wireStats.getOsName();
        final long freeMem = wireStats.getFreePhysicalMemory();
        final double loadAvg = wireStats.getLoadAverage();
        final String projectId = wireAgentInstance.getProjectUUID();
        final String projectName = wireAgentInstance.getProjectName();
        final DomainDetails domain = wireAgentInstance.getDomain();
        final EnvironmentDetails environment = wireAgentInstance.getEnvironment();
        final String projectVersion = wireAgentInstance.getProjectVersion();
        final String instanceId = wireAgentInstance.getInstanceUUID();
        final String instanceName = wireAgentInstance.getInstanceName();
        final WireAgentInstanceStatus status = wireAgentInstance.getStatus();

        final AgentInstanceModel model = new AgentInstanceModel(agentId, remoteAddress, agentVersion,
                processors, osName, freeMem, loadAvg, projectId,
                projectName, domain, environment, projectVersion, stubs,
                instanceId, instanceName, convertStatus(status), wireAgentInstance.getAgentTags());

        agentsReverseCache.put(model, wireAgentInstance);
        agentsCache.put(wireAgentInstance, model);

        stubs.addAll(createStubs(wireAgentInstance.getWireStubs(), environment));

        return model;
    }

    private AgentInstanceStatus convertStatus(WireAgentInstanceStatus status) {
        // A null status, or any value without a case here, is shown as DISCONNECTED.
        if (status != null) {
            switch (status) {
                case DISCONNECTED:
                    return AgentInstanceStatus.DISCONNECTED;
                case OK:
                    return AgentInstanceStatus.OK;
                case WARNING:
                    return AgentInstanceStatus.WARNING;
                default:
                    break;
            }
        }
        return AgentInstanceStatus.DISCONNECTED;
    }

    /**
     * Refreshes the changeable fields of an existing model. The id, agent version and instance id
     * are not passed, so they keep the values from the first wire object.
     */
    private void updateFromWireObject(AgentInstanceModel agentInstanceModel, WireAgentInstance wireAgentInstance) {
        final String remoteAddress = wireAgentInstance.getRemoteAddress();
        final String instanceName = wireAgentInstance.getInstanceName();
        final WireSystemStats wireStats = wireAgentInstance.getWireStats();

        final int processors = wireStats.getAvailableProcessors();
        final String osName = wireStats.getOsName();
        final long freeMem = wireStats.getFreePhysicalMemory();
        final double loadAvg = wireStats.getLoadAverage();
        final String projectId = wireAgentInstance.getProjectUUID();
        final String projectName = wireAgentInstance.getProjectName();
        final DomainDetails domain = wireAgentInstance.getDomain();
        final EnvironmentDetails environment = wireAgentInstance.getEnvironment();
        final String projectVersion = wireAgentInstance.getProjectVersion();
        final WireAgentInstanceStatus status = wireAgentInstance.getStatus();

        agentInstanceModel.update(remoteAddress, instanceName, processors, osName, freeMem, loadAvg, projectId, projectName, domain, environment, projectVersion, convertStatus(status), wireAgentInstance.getAgentTags());
    }

    /**
     * Returns the models in the order of the input list, and a null entry yields a null element.
     */
    public List<AgentInstanceModel> createAgents(List<WireAgentInstance> wireAgents) {
        final LinkedList<AgentInstanceModel> agents = new LinkedList<>();
        for (WireAgentInstance wireAgent : wireAgents) {
            agents.add(create(wireAgent));
        }

        return agents;
    }

    /**
     * The wire status has a STOPPED value the dashboard rows do not know; it maps to null.
     */
    private static WireStubState convertState(StubInstanceStatus status) {
        if (status == null || status == StubInstanceStatus.STOPPED) {
            return null;
        }
        // valueOf matches by constant name, so every other StubInstanceStatus needs a
        // WireStubState of the same name, or it throws IllegalArgumentException.
        return WireStubState.valueOf(status.name());
    }

    public StandardOperationStubInstance create(WireStubInstance wireStub, EnvironmentDetails environment) {
        // A known stub is refreshed in place and its environment is replaced. Putting both maps
        // again points the reverse map at this newest wire object, while the forward map keeps the
        // same model.
        if (stubsCache.containsKey(wireStub)) {
            final StandardOperationStubInstance existing = stubsCache.get(wireStub);
            updateExistingStub(existing, wireStub);
            existing.setEnvironment(environment);
            stubsReverseCache.put(existing, wireStub);
            stubsCache.put(wireStub, existing);
            return existing;
        }

        final String id = wireStub.getStubInstanceUuid().getStubInstanceUUID();
        // The display name joins the name, version and group label with spaces, for example
        // "orders 1.2 blue".
        final String name = wireStub.getName() + " " + wireStub.getVersion() + " " + wireStub.getGroupLabel();
        final WireAgentInstance wireAgent = wireStub.getAgentInstance();
        // The agent is resolved through the agent cache, which may also refresh that agent and
        // rebuild its stub list.
        final AgentInstanceModel agent = create(wireAgent);
        final ResponseTimeDetails wireResponseTime = wireStub.getResponseTime();
        final ResponseTime responseTime = stubDefinitionFactory.createResponseTime(wireResponseTime);
        final StandardOperationStubInstance stubInstance = new StandardOperationStubInstance(id, name, agent, wireStub.getMetrics(), responseTime,
                convertState(wireStub.getState()), environment, wireStub.isRunningInScenario());
        stubsReverseCache.put(stubInstance, wireStub);
        stubsCache.put(wireStub, stubInstance);
        return stubInstance;
    }

    public List<StandardOperationStubInstance> createStubs(List<WireStubInstance> wireStubs, EnvironmentDetails environment) {
        // Each element comes from the cached create, so a stub seen before keeps the same model
        // across refreshes.
        final List<StandardOperationStubInstance> stubs = new LinkedList<>();
        for (WireStubInstance wireStub : wireStubs) {
            final StandardOperationStubInstance stub = create(wireStub, environment);
            stubs.add(stub);
        }
        return stubs;
    }

    public DatabaseStubInstance create(WireDatabaseStubInstance wireStub, EnvironmentDetails environment) {
        // No lookup by wire object is done here, so each call builds a new model and adds its own
        // reverse-map entry.
        final WireAgentInstance wireAgent = wireStub.getAgentInstance();
        final AgentInstanceModel agent = create(wireAgent);
        final DatabaseStubInstance databaseStubInstance = new DatabaseStubInstance(wireStub.getName() + " " + wireStub.getVersion() + " " + wireStub.getGroup(), agent, wireStub.getMetrics(),
                convertState(wireStub.getState()), environment);
        databaseStubsCachePut(wireStub, databaseStubInstance);
        return databaseStubInstance;
    }

    private void updateExistingStub(final StandardOperationStubInstance existing, WireStubInstance wireStub) {
        // The agent is resolved again first, so the stub points at the model that create keeps for
        // its current wire agent.
        existing.setAgentInstance(create(wireStub.getAgentInstance()));

        // Metrics are rebuilt as new WireMetricValue objects from each value's text and tooltip,
        // so the model holds its own map and values rather than the wire stub's.
        Map<String, WireMetricValue> metrics = new HashMap<String, WireMetricValue>(wireStub.getMetrics().size());
        for (Map.Entry<String, WireMetricValue> entry : wireStub.getMetrics().entrySet()) {
            metrics.put(entry.getKey(), new WireMetricValue(entry.getValue().toString(), entry.getValue().getTooltip()));
        }
        existing.setMetrics(metrics);
        existing.setState(convertState(wireStub.getState()));
        existing.setRunningInScenario(wireStub.isRunningInScenario());
        existing.setResponseTime(stubDefinitionFactory.createResponseTime(wireStub.getResponseTime()));
    }

    /**
     * An agent this factory never built maps to null, and the result set can hold that null once.
     */
    public Set<WireAgentInstance> toWireAgentInstances(final Set<AgentInstanceModel> agents) {
        final Set<WireAgentInstance> wireAgents = new HashSet<>();
        for (AgentInstanceModel agent : agents) {
            wireAgents.add(toWireAgentInstance(agent));
        }
        return wireAgents;
    }

    public WireAgentInstance toWireAgentInstance(final AgentInstanceModel agent) {
        return agentsReverseCache.get(agent);
    }

    public WireStubInstance toWireStubInstance(final StandardOperationStubInstance stub) {
        return stubsReverseCache.get(stub);
    }

    private void databaseStubsCachePut(WireDatabaseStubInstance instance, DatabaseStubInstance stubInstance) {
        databaseStubsCache.put(stubInstance, instance);
    }

    public WireDatabaseStubInstance toWireDatabaseStubInstance(DatabaseStubInstance stub) {
        return databaseStubsCache.get(stub);
    }

    public StopStubAction createStopStubAction(StubInstance stub, final DomainDetails stubDomain, final EnvironmentDetails stubEnvironment) {
        // The visitor picks the wire form that matches the row type, and both branches send the
        // same domain and environment along with the wire stub. Row types other than these two get
        // whatever the adapter returns for them.
        return stub
                .accept(new DashboardRowVisitorAdapter<StopStubAction>() {

                    @Override
                    public StopStubAction visit(StandardOperationStubInstance stub) {
                        // A standard stub that never came from create gives a null wire stub here.
                        final WireStubInstance wireStub = toWireStubInstance(stub);
                        return new StopStubAction(stubDomain, stubEnvironment, wireStub);
                    }

                    @Override
                    public StopStubAction visit(DatabaseStubInstance stub) {
                        final WireDatabaseStubInstance wireStub = toWireDatabaseStubInstance(stub);
                        return new StopStubAction(stubDomain, stubEnvironment, wireStub);
                    }

                });
    }
}
