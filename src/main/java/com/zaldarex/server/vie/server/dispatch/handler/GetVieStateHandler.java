/*
 * Builds a snapshot of one environment's virtualization state for a dispatch action: which stubs
 * run against which components and operations, which agents can host them, and which scenarios are
 * running. execute resolves the domain and environment first. It then has the nested
 * WireAgentFactory fill two maps: agent entries keyed by engine id (or by agent id for agents with
 * no engines), and deployed artifact id to agent entry. Next it walks the environment's
 * non-stopped stub requests and files a wire stub instance under each component and operation its
 * definition covers, linking each instance to its hosting agent through the artifact map. The
 * database map goes into the result without entries.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.net.HostAndPort;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.Component;
import com.zaldarex.server.vie.server.Operation;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.agent.alt.AgentState;
import com.zaldarex.server.vie.server.agent.alt.Deployment;
import com.zaldarex.server.vie.server.agent.alt.Engine;
import com.zaldarex.server.vie.server.agent.alt.ProjectArtifact;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.scenarios.ScenarioService;
import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestReadService;
import com.zaldarex.server.vie.server.stub.request.StubRequestState;
import com.zaldarex.server.vie.shared.action.GetVieStateAction;
import com.zaldarex.server.vie.shared.action.GetVieStateResult;
import com.zaldarex.server.vie.shared.datamodel.AgentCriteria;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstanceStatus;
import com.zaldarex.server.vie.shared.datamodel.WireComponent;
import com.zaldarex.server.vie.shared.datamodel.WireDatabase;
import com.zaldarex.server.vie.shared.datamodel.WireDatabaseStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireOperation;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireSystemStats;
import com.zaldarex.vie.comms1.agent.Capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetVieStateHandler extends BaseHandler<GetVieStateAction, GetVieStateResult> {

    private static final Logger logger = LoggerFactory.getLogger(GetVieStateHandler.class);
    private final AgentReadService agentService;
    private final ProjectReadService projectService;
    private final StubRequestReadService stubService;
    private final ScenarioService scenarioService;
    private final DomainService domainService;
    private final DomainDetailsFactory domainDetailsFactory;
    /**
     * Built in the constructor from the same domain, project and stub service instances the
     * handler holds, so agent entries and stub entries are read from the same services.
     */
    private final WireAgentFactory wireAgentFactory;

    public GetVieStateHandler(final AgentReadService agentService, final ProjectReadService projectService,
            final StubRequestReadService stubService, final ScenarioService scenarioService,
            final DomainService domainService, final DomainDetailsFactory domainDetailsFactory) {
        this.agentService = agentService;
        this.projectService = projectService;
        this.stubService = stubService;
        this.scenarioService = scenarioService;
        this.domainService = domainService;
        this.domainDetailsFactory = domainDetailsFactory;
        this.wireAgentFactory = new WireAgentFactory(domainService, projectService, stubService);
    }

    @Override
    public GetVieStateResult execute(final GetVieStateAction action, final ExecutionContext context)
            throws DispatchException {

        // Converts the client's domain and environment details to server objects and re-reads them
        // through the domain service. The environment id built below pairs the domain's numeric id
        // with the environment name, and it is the key for the agent, stub and scenario lookups
        // that follow.
        Domain domain = domainService.getDomain(domainDetailsFactory.toRealDomain(action.getDomain()));
        Environment environment = domainService.getEnvironment(domain,
                domainDetailsFactory.toRealEnvironment(domain, action.getEnvironment()));
        EnvironmentId environmentId = new EnvironmentId(domain.getId(), environment.getName());

        // Map< engine id, wire agent instance>
        Map<String, WireAgentInstance> wireAgents = new LinkedHashMap<>();
        // Map< artifactid, wire agent instance>
        Map<String, WireAgentInstance> artifactIdsToAgents = new LinkedHashMap<>();

        // Fills both maps in place. This must run before the stub loop, because each stub instance
        // takes its hosting agent from artifactIdsToAgents. A stub whose artifact is not deployed
        // on any listed agent gets a null agent.
        wireAgentFactory.populateAgents(environmentId, agentService, wireAgents, artifactIdsToAgents);

        // These are hash maps keyed by wire objects. componentsById and operationsById keep one
        // wire object per project id, so every stub that covers the same id lands in the same set.
        Map<WireComponent, Set<WireStubInstance>> runningComponentStubs = new HashMap<>();
        Map<WireOperation, Set<WireStubInstance>> runningOperationStubs = new HashMap<>();
        Map<WireDatabase, Set<WireDatabaseStubInstance>> runningDatabaseStubs = new HashMap<>();

        Map<String, WireComponent> componentsById = new HashMap<>();
        Map<String, WireOperation> operationsById = new HashMap<>();

        // find running stubs for the domain
        Long domainId = environmentId.domainId.id;
        String environmentName = environmentId.name;
        Set<StubRequest> stubs = stubService
                .find(StubRequestReadService.StubRequestFilter.builder().domainId(domainId).environmentName(environmentName)
                        .build());
        // Stopped requests are dropped. A request whose artifact has no project is skipped with an
        // info log. A request whose definition id is not among that project's stubs is skipped
        // silently.
        for (StubRequest stub : stubs) {
            if (stub.state == StubRequestState.STOPPED) {
                continue;
            }

            final Project project = projectService.findByArtifactId(stub.executable.artifactId);
            if (project == null) {
                GetVieStateHandler.logger.info("Could not find project for artifact {}", stub.executable.artifactId);
                continue;
            }

            StubDefinition definition = project.stubs.get(stub.stubDefinitionId);
            if (definition == null) {
                continue;
            }
            String group = stub.groupId;
            // The group falls back to an empty string when the request has none. The status comes
            // from the WireFactory state table, and the agent comes from the artifact map filled
            // above.
            WireStubInstance instance = new WireStubInstance(new StubInstanceId(stub.id), definition.name,
                    definition.version.toDotSeparatedString(), Optional.fromNullable(group).or(""),
                    stub.executable.artifactId, artifactIdsToAgents.get(stub.executable.artifactId),
                    WireFactory.createMetrics(stub), WireFactory.createResponseTime(stub),
                    WireFactory.stubInstanceStatuses.get(stub.state), false, null);
            // Each component id creates a wire component and its empty stub set the first time it
            // is seen. If the project has no such component the id is skipped. The instance is
            // then added to that component's set.
            for (String componentId : definition.componentIds) {
                WireComponent wireComponent = componentsById.get(componentId);
                if (wireComponent == null) {
                    Component component = project.components.get(componentId);
                    if (component == null) {
                        continue;
                    }
                    wireComponent = new WireComponent(component.name);
                    componentsById.put(componentId, wireComponent);
                    runningComponentStubs.put(wireComponent, new HashSet<>());
                }
                runningComponentStubs.get(wireComponent).add(instance);
            }
            // Operation ids follow the same pattern and also create the owning component when
            // needed, because a wire operation holds its component and the removal below needs
            // that component's set to exist.
            for (String operationId : definition.operationIds) {
                WireOperation wireOperation = operationsById.get(operationId);
                if (wireOperation == null) {
                    Operation operation = project.operations.get(operationId);
                    if (operation == null) {
                        continue;
                    }
                    WireComponent wireComponent = componentsById.get(operation.componentId);
                    if (wireComponent == null) {
                        Component component = project.components.get(operation.componentId);
                        if (component == null) {
                            continue;
                        }
                        wireComponent = new WireComponent(component.name);
                        componentsById.put(operation.componentId, wireComponent);
                        runningComponentStubs.put(wireComponent, new HashSet<>());
                    }
                    wireOperation = new WireOperation(wireComponent, operation.name, true);
                    operationsById.put(operationId, wireOperation);
                    runningOperationStubs.put(wireOperation, new HashSet<>());
                }
                // if running on operation, remove from component set
                runningComponentStubs.get(wireOperation.getComponent()).remove(instance);
                runningOperationStubs.get(wireOperation).add(instance);
            }
        }

        // Environment details and running scenarios are fetched after the stub walk. The agent
        // list is copied out of the LinkedHashMap, so agents keep the order in which the factory
        // added them.
        EnvironmentDetails environmentDetails = domainDetailsFactory.toEnvironmentDetails(environment);

        List<ScenarioReference> runningScenarios = scenarioService
                .findScenariosRunningInEnvironment(environmentId);

        return new GetVieStateResult(environmentDetails, runningComponentStubs, runningOperationStubs,
                runningDatabaseStubs, runningScenarios, new ArrayList<>(wireAgents.values()));
    }

    /**
     * Turns agent records into wire agent entries. It is public and static so agent population can
     * be used apart from execute; the three-argument overload leaves out the artifact index.
     */
    public static class WireAgentFactory {
        private final DomainService domainService;
        private final ProjectReadService projectService;
        private final StubRequestReadService stubService;

        public WireAgentFactory(final DomainService domainService, final ProjectReadService projectService,
                final StubRequestReadService stubService) {
            this.domainService = domainService;
            this.projectService = projectService;
            this.stubService = stubService;
        }

        public void populateAgents(final EnvironmentId environmentId, final AgentReadService agentService,
                final Map<String, WireAgentInstance> wireAgents) {
            // Passes null for the artifact map; the four-argument version checks for null before
            // writing to it.
            populateAgents(environmentId, agentService, wireAgents, null);
        }

        public void populateAgents(final EnvironmentId environmentId, final AgentReadService agentService,
                final Map<String, WireAgentInstance> wireAgents,
                final Map<String, WireAgentInstance> artifactIdsToAgents) {

            // Only return those with the correct capabilities and environment
            Set<? extends String> agentIds = agentService.findAgents(Capabilities.RUN_STUBS);
            // The intersection keeps only agents that can run stubs and are registered for this
            // domain and environment. retainAll modifies the set returned by the first findAgents
            // call, so that set has to be modifiable.
            agentIds.retainAll(agentService.findAgents(environmentId.domainId.id, environmentId.name));

            for (Agent agent : agentService.readAgents(agentIds)) {
                // Lost agents are left out entirely. ACTIVE agents are reported as OK and every
                // other remaining state as WARNING.
                if (agent.state == AgentState.LOST) {
                    continue;
                }

                WireAgentInstanceStatus status = agent.state == AgentState.ACTIVE
                        ? WireAgentInstanceStatus.OK
                        : WireAgentInstanceStatus.WARNING;

                // Missing free memory, processor count and load average default to zero instead of
                // null.
                WireSystemStats stats = new WireSystemStats(
                        Optional.fromNullable(agent.freeMemory).or(0L),
                        agent.osName,
                        agent.osVersion,
                        agent.architecture,
                        Optional.fromNullable(agent.processorCount).or(0),
                        Optional.fromNullable(agent.loadAverage).or(0D));

                // Falls back to a fixed placeholder text when the agent reports no host and port.
                String hostAndPort = agent.hostAndPort.isPresent()
                        ? agent.hostAndPort.get().toString()
                        : "Unknown Host";

                // An agent without engines is listed once, like an engine with no deployment, so
                // that stubs can be started on it.
                if (agent.engines.isEmpty()) {
                    // Keyed by agent id here but by engine id below, so both kinds of key share
                    // one map. All engine, deployment, project and environment fields are null,
                    // and the stub list is empty.
                    wireAgents.put(agent.id, new WireAgentInstance(agent.id, hostAndPort, agent.version, null,
                            null, null, null, null, null, null, null, stats, new ArrayList<>(), status,
                            new LinkedHashSet<>(agent.tags), false, new ArrayList<>()));
                }
                for (Engine engine : agent.engines) {
                    // unallocated agent
                    if (!engine.deployment.isPresent()) {
                        // The entry carries the engine name but no deployment, artifact, project
                        // or environment fields, and its stub list stays empty.
                        wireAgents.put(engine.id, new WireAgentInstance(agent.id,
                                hostAndPort, agent.version,
                                engine.name, null, null, null, null, null, null, null, stats,
                                new ArrayList<>(), status, new LinkedHashSet<>(agent.tags), false,
                                new ArrayList<>()));
                        continue;
                    }
                    // otherwise allocated agent
                    Deployment deployment = engine.deployment.get();
                    ProjectArtifact artifact = deployment.project.artifact;
                    // The domain and environment shown for a deployment are looked up from the
                    // deployed artifact's own ids, not from the environmentId argument.
                    DomainDetails domain = domainService.getDomainDetails(new DomainId(artifact.domainId));
                    EnvironmentDetails environment = domainService
                            .getEnvironmentDetails(
                                    new EnvironmentId(artifact.domainId, artifact.environment));
                    // Created empty and passed to the instance; the stub loop below appends to
                    // this list after the instance has been built.
                    List<WireStubInstance> stubs = new ArrayList<>();

                    Project project = projectService.findByArtifactId(artifact.artifactId);
                    // If the artifact has no project, the name and version become empty strings.
                    // Every stub on this deployment is then skipped below, because no definition
                    // can be found.
                    String name = project != null ? project.name : "";
                    String version = project != null ? project.artifact.version.toDotSeparatedString() : "";
                    WireAgentInstance instance = new WireAgentInstance(agent.id,
                            hostAndPort, agent.version,
                            engine.name,
                            deployment.id,
                            artifact.artifactId, name, version, domain,
                            environment,
                            artifact.artifactId, stats, stubs,
                            status, new LinkedHashSet<>(agent.tags),
                            deployment.project.dedicated,
                            new ArrayList<>(deployment.project.jvmArgs));

                    // If two engines deploy the same artifact, the later one overwrites the
                    // earlier in artifactIdsToAgents, so stubs for that artifact point to the last
                    // engine's entry.
                    wireAgents.put(engine.id, instance);
                    // including the artifactID lookup so we can add stubs later
                    if (artifactIdsToAgents != null) {
                        artifactIdsToAgents.put(artifact.artifactId, instance);
                    }
                    // populate any stub instances for this deployment
                    for (StubInstance stub : deployment.stubInstances) {
                        // Find the StubRequest so we can get the StubDefinition
                        StubRequest request = Iterables.getOnlyElement(stubService
                                .find(StubRequestReadService.StubRequestFilter.builder().instanceId(stub.id).build()), null);
                        // Skip if the request no longer exists
                        if (request == null) {
                            // getOnlyElement returns the null default when nothing matches. It
                            // throws IllegalArgumentException when more than one request has this
                            // instance id, and that exception ends the whole call.
                            continue;
                        }
                        // Skip if the StubDefinition can't be found
                        StubDefinition definition = project != null ? project.stubs.get(request.stubDefinitionId) : null;
                        if (definition == null) {
                            continue;
                        }

                        String group = request.groupId;
                        // Unlike the handler's own stub walk, these instances link directly to
                        // this deployment's agent entry and carry the ANY_AGENT criteria instead
                        // of null.
                        stubs.add(new WireStubInstance(new StubInstanceId(request.id), definition.name,
                                definition.version.toDotSeparatedString(), Optional.fromNullable(group).or(""),
                                request.executable.artifactId,
                                instance, WireFactory.createMetrics(request),
                                WireFactory.createResponseTime(request),
                                WireFactory.stubInstanceStatuses.get(request.state),
                                false, AgentCriteria.ANY_AGENT));
                    }
                }
            }
        }
    }
}
