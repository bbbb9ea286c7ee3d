/*
 * Builds the client-side view of one agent: one WireAgentInstance per engine it reports. The agent
 * named in the action is read once. Its overall status and system stats are worked out up front
 * and shared by every instance built for it. An engine with a deployment is resolved against
 * domain, environment and project lookups, and its stub instances are translated into wire form
 * inside that instance. An engine without a deployment yields a bare instance carrying only agent
 * and engine details.
 */
package com.zaldarex.server.proxies.server.dispatch.handler;

import com.google.common.base.Optional;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.proxies.shared.action.GetAgentInstancesAction;
import com.zaldarex.server.proxies.shared.action.GetAgentInstancesResult;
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
import com.zaldarex.server.vie.shared.datamodel.AgentCriteria;
import com.zaldarex.server.vie.shared.datamodel.ResponseDistribution;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceStatus;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstanceStatus;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireSystemStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.customware.gwt.dispatch.server.ExecutionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for servicing requests which ask for a set of deployed agent instances.
 */
@SuppressWarnings("PMD.CouplingBetweenObjects")
public class GetAgentInstancesHandler extends BaseHandler<GetAgentInstancesAction, GetAgentInstancesResult> {
    private static final Logger logger = LoggerFactory.getLogger(GetAgentInstancesHandler.class);

    /**
     * The three read services are held for the handler's lifetime and only queried, never written
     * to, by execute.
     */
    private final AgentReadService agentService;
    private final ProjectReadService projectService;
    private final DomainService domainService;

    public GetAgentInstancesHandler(final AgentReadService agentService,
                                    final ProjectReadService projectService,
                                    final DomainService domainService) {
        this.agentService = agentService;
        this.projectService = projectService;
        this.domainService = domainService;
    }

    @SuppressWarnings("PMD.NPathComplexity")
    @Override
    public GetAgentInstancesResult execute(final GetAgentInstancesAction action, final ExecutionContext context) {
        // Only the agent whose ID comes from the action is read; every row in the result belongs
        // to this one agent.
        final Agent agent = agentService.readAgent(action.getAgent().getId());
        List<WireAgentInstance> wireAgents = new ArrayList<>();
        WireAgentInstanceStatus status;
        // Status is coarse: ACTIVE maps to OK, and every other agent state maps to WARNING. The
        // same value is reused for all engines of the agent, including undeployed ones.
        if (agent.state == AgentState.ACTIVE) {
            status = WireAgentInstanceStatus.OK;
        } else {
            status = WireAgentInstanceStatus.WARNING;
        }
        // Missing numeric stats default to zero through Optional.or, so the stats object never
        // receives null for memory, processor count or load average. The string fields are passed
        // through as they are.
        final WireSystemStats stats = new WireSystemStats(
                Optional.fromNullable(agent.freeMemory).or(0L),
                agent.osName,
                agent.osVersion,
                agent.architecture,
                Optional.fromNullable(agent.processorCount).or(0),
                Optional.fromNullable(agent.loadAverage).or(0.0D));
        // Each engine adds at most one entry. An engine whose deployment fails a lookup below adds
        // none, not even the bare form.
        for (final Engine engine : agent.engines) {
            // The deployed branch needs domain, environment and project lookups to succeed. The
            // undeployed branch uses none of them and fills every deployment-specific argument
            // with null.
            if (engine.deployment.isPresent()) {
                final Deployment deployment = engine.deployment.get();

                final ProjectArtifact artifact = deployment.project.artifact;

                // The three lookups run in order, and each one that returns null logs a warning
                // and skips only this engine. Example: a deployment whose artifact names an
                // unknown domain never queries the environment or the project, and the loop moves
                // on to the next engine.
                final DomainDetails domain = domainService.getDomainDetails(new DomainId(artifact.domainId));
                if (domain == null) {
                    logger.warn("Couldn't find domain {} (referenced by {})", artifact.domainId, deployment);
                    continue;
                }

                final EnvironmentDetails environment =
                        domainService.getEnvironmentDetails(new EnvironmentId(artifact.domainId, artifact.environment));
                if (environment == null) {
                    logger.warn("Couldn't find environment {} in domain {} (referenced by {})",
                            artifact.environment, artifact.domainId, deployment);
                    continue;
                }

                final Project project = projectService.findByArtifactId(artifact.artifactId);
                if (project == null) {
                    logger.warn("Couldn't find project with artifact {} (referenced by {})",
                            artifact.artifactId, deployment);
                    continue;
                }
                // The same list object is handed to the instance constructor and then filled by
                // the stub loop below. Each stub also receives the instance it belongs to.
                final List<WireStubInstance> stubs = new ArrayList<>();
                // The host is null when the agent has no host and port. Tags and JVM arguments are
                // copied into new collections here rather than passed as the agent's own.
                final WireAgentInstance instance =
                        new WireAgentInstance(
                                agent.id,
                                agent.hostAndPort.isPresent() ? agent.hostAndPort.get().getHost() : null,
                                agent.version,
                                engine.name,
                                deployment.id,
                                artifact.artifactId,
                                project.name,
                                project.artifact.version.toDotSeparatedString(),
                                domain,
                                environment,
                                artifact.artifactId,
                                stats,
                                stubs,
                                status,
                                new HashSet<>(agent.tags),
                                deployment.project.dedicated,
                                new ArrayList<>(deployment.project.jvmArgs));

                // The instance is added before its stubs are filled, so its position in the result
                // follows engine order.
                wireAgents.add(instance);

                // A stub instance is looked up in the project's stub map by its definition ID. One
                // with no matching definition is logged and left out, while the rest of the
                // deployment still appears.
                for (final StubInstance stub : deployment.stubInstances) {
                    // Find the corresponding stub definition
                    final StubDefinition definition = project.stubs.get(stub.stubDefinitionId);
                    if (definition == null) {
                        logger.warn("Couldn't find stub definition with id {} (referenced by {})",
                                stub.stubDefinitionId, stub);
                        continue;
                    }

                    Map<String, WireMetricValue> metrics = new HashMap<>();

                    // Stub lifecycle states map one to one for REQUESTED (shown as DEPLOYING),
                    // RUNNING and STOPPING. Any other state is reported as ERROR.
                    StubInstanceStatus state;
                    switch (stub.state) {
                        case REQUESTED:
                            state = StubInstanceStatus.DEPLOYING;
                            break;
                        case RUNNING:
                            state = StubInstanceStatus.RUNNING;
                            break;
                        case STOPPING:
                            state = StubInstanceStatus.STOPPING;
                            break;
                        default:
                            state = StubInstanceStatus.ERROR;
                    }

                    // dist stays null when the stub carries no response time distribution. The
                    // NO_DELAY value only arises when a distribution is present but of a type not
                    // listed below.
                    ResponseTimeDetails dist = null;
                    if (stub.responseTimeDistribution.isPresent()) {
                        StubInstance.ResponseTimeDistribution distribution = stub.responseTimeDistribution.get();
                        switch (distribution.distributionType) {
                            // Values are narrowed with intValue. FIXED puts its single value first
                            // and zero second. UNIFORM and GAUSSIAN both pass min and max.
                            // Example: a uniform distribution with min 100 and max 250 becomes
                            // UNIFORM, 100, 250.
                            case FIXED:
                                dist = new ResponseTimeDetails(ResponseDistribution.FIXED,
                                        distribution.value.intValue(), 0L);
                                break;
                            case UNIFORM:
                                dist = new ResponseTimeDetails(ResponseDistribution.UNIFORM,
                                        distribution.min.intValue(), distribution.max.intValue());
                                break;
                            case GAUSSIAN:
                                dist = new ResponseTimeDetails(ResponseDistribution.GAUSSIAN,
                                        distribution.min.intValue(), distribution.max.intValue());
                                break;
                            default:
                                dist = new ResponseTimeDetails(ResponseDistribution.NO_DELAY, 0L, 0L);
                                break;
                        }
                    }

                    // A missing group ID becomes the empty string. Every stub is sent with false
                    // and ANY_AGENT as fixed values, whatever the stored stub holds.
                    stubs.add(new WireStubInstance(
                            new StubInstanceId(stub.id),
                            definition.name,
                            definition.version.toDotSeparatedString(),
                            Optional.fromNullable(stub.groupId).or(""),
                            artifact.artifactId,
                            instance,
                            metrics,
                            dist,
                            state,
                            false,
                            AgentCriteria.ANY_AGENT));
                }
            } else {
                // Agent is only reporting Agent information (no deployment - could be undeployed or new)
                wireAgents.add(new WireAgentInstance(
                        agent.id,
                        agent.hostAndPort.isPresent() ? agent.hostAndPort.get().getHost() : null,
                        agent.version,
                        engine.name, // engine name
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        stats,
                        Collections.emptyList(),
                        status,
                        new HashSet<>(agent.tags),
                        false,
                        Collections.emptyList()));
            }
        }

        // The list holds entries only for engines that were kept. An agent with no engines yields
        // an empty result.
        return new GetAgentInstancesResult(wireAgents);
    }
}
