/*
 * Turns a deployment group sent by the client into a stored managed stub and reports the outcome
 * as an agent selection summary. A create command and a stub configuration are filled in from the
 * stub's project, the agent criteria, the engine criteria and the stub configuration details. The
 * stub is then created and read back from the store, and the state read back decides the reply. A
 * stub that cannot be read, or one in the BROKEN state, gives an error summary, and a BROKEN stub
 * is also switched off. Otherwise the start is recorded with the agent result service and the
 * resulting id is returned.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.agent.AgentResultService;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.agent.api.GwtModel;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.StubState;
import com.zaldarex.server.vie.server.stub.cmd.CreateStubCommand;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.server.stub.store.StubStore;
import com.zaldarex.server.vie.shared.action.StartStubAction;
import com.zaldarex.server.vie.shared.action.StartStubResult;
import com.zaldarex.server.vie.shared.agent.AgentResultId;
import com.zaldarex.server.vie.shared.datamodel.AgentCriteria;
import com.zaldarex.server.vie.shared.datamodel.AgentGroupCriteria;
import com.zaldarex.server.vie.shared.datamodel.AgentIdAndHost;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionProblem;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionSummary;
import com.zaldarex.server.vie.shared.datamodel.DeploymentPatternStatus;
import com.zaldarex.server.vie.shared.datamodel.EngineCriteria;
import com.zaldarex.server.vie.shared.datamodel.EngineJvmOption;
import com.zaldarex.server.vie.shared.datamodel.StubConfigurationDetails;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptor;
import com.zaldarex.server.vie.shared.datamodel.StubInputTagDetails;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.StartTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds and stores a stub from the deployment group. It reports an AgentSelectionSummary of 1 of
 * 1 deployed on success, with the id of the agent result recorded for the stub, or 0 of 1 with one
 * problem on failure.
 */
public class StartStubHandler extends BaseHandler<StartStubAction, StartStubResult> {
    /**
     * Used only to warn about a worker thread count that cannot be parsed.
     */
    private final static Logger logger = LoggerFactory.getLogger(StartStubHandler.class);

    private final StubStore stubStore;
    private final ProjectReadService projectService;
    private final AgentReadService agentReadService;
    private final AgentResultService agentResultService;

    public StartStubHandler(final StubStore stubStore, final ProjectReadService projectService,
            AgentReadService agentReadService, final AgentResultService agentResultService) {
        this.stubStore = stubStore;
        this.projectService = projectService;
        this.agentReadService = agentReadService;
        this.agentResultService = agentResultService;
    }

    @Override
    public StartStubResult execute(final StartStubAction action, final ExecutionContext context)
            throws DispatchException {
        // All three parts of the deployment group are dereferenced below without null checks, so
        // the action must supply each of them.
        StubConfigurationDetails cfgDetail = action.deploymentGroup.stubConfiguration;
        EngineCriteria engineCriteria = action.deploymentGroup.engineCriteria;
        AgentGroupCriteria agentCriteria = action.deploymentGroup.agentCriteria;

        CreateStubCommand.Builder cmd = CreateStubCommand.builder();
        StubConfiguration.Builder cfg = StubConfiguration.builder();

        // compulsory first step...pick stub project
        Project project = projectService.findByArtifactId(cfgDetail.stubDefinitionId.projectId);
        // An unknown project id fails the whole request before anything is stored.
        if (project == null) {
            throw new ServerSideException("Unknown project");
        }
        // The stub's version pair comes from the project's artifact: its version and its artifact
        // id.
        cmd.alternateVersions(new Stub.StubVersion(project.artifact.version, project.artifact.artifactId));

        // auto deletion policy
        cmd.autoDeleteOnStop(true);

        // The domain, environment and project id are taken from the project record, not from the
        // action, so the stub is placed wherever its project belongs.
        cmd.domainId(project.domainId);
        cmd.environmentName(project.environmentName);
        cmd.projectId(project.externalProjectId);

        // New stubs are stored in the STARTING state. The read-back below shows whether a stub has
        // instead ended up BROKEN.
        cmd.state(StubState.STARTING);
        cmd.stubDefinitionId(cfgDetail.stubDefinitionId.uuid);

        // An explicit agent list takes precedence over group tags. A non-empty list uses only its
        // first agent's tags. An empty list sets no tags at all. A null list copies the group's
        // own agentTags.
        if (agentCriteria.agents != null) {
            if (!agentCriteria.agents.isEmpty()) {
                AgentIdAndHost requestedAgent = agentCriteria.agents.iterator().next();
                Agent agent = null;
                // Without an agent UUID, the agent is looked up by host name. Only agents that
                // report a host and port are considered, the match ignores case, and the first
                // match wins. For example, hostname "HOST1" matches an agent at host1:8080.
                if (requestedAgent.agentId == null || requestedAgent.agentId.uuid == null) {
                    // agent by host name
                    agent = agentReadService.readAgents().stream()
                            .filter(a -> a.hostAndPort.isPresent()
                                    && a.hostAndPort.get().getHost().equalsIgnoreCase(requestedAgent.hostname))
                            .findFirst().orElse(null);

                } else {
                    agent = agentReadService.readAgent(requestedAgent.agentId.uuid);
                }
                // If no agent is found, the configuration gets no agent tags and the request
                // carries on rather than failing.
                if (agent != null) {
                    cfg.agentTags(agent.tags);
                }
            }
        } else {
            cfg.agentTags(agentCriteria.agentTags);
        }

        cfg.dedicatedEngine(engineCriteria.dedicated);
        // Each JVM option's value is appended to the builder's argument list, in the order the
        // engine criteria give them.
        for (EngineJvmOption option : engineCriteria.jvmOptions) {
            cfg.jvmArguments().add(option.optionValue);
        }

        // When no optimisation state is supplied, the builder's own setting is left untouched.
        if (cfgDetail.performanceOptimisationState != null) {
            cfg.disablePerformanceOptimisations(cfgDetail.performanceOptimisationState.isOptimisationDisabled());
        }

        for (StubInputTagDetails input : cfgDetail.inputTags) {
            // Each input tag is stored together with the project's artifact version.
            cfg.inputs(new StubConfiguration.Input(input.key, input.value, project.artifact.version));
        }
        // The log level is translated through GwtModel.logLevels. The response time is translated
        // through GwtModel.map, the same mapping SetResponseTimeHandler uses.
        cfg.logLevel(GwtModel.logLevels.get(cfgDetail.logLevel));
        cfg.responseTimeDistribution(GwtModel.map(cfgDetail.responseTime));
        // A count of "8" sets 8 worker threads. A value that does not parse, such as "ten", is
        // logged and skipped, leaving the builder as it was. A null raw value also makes
        // Integer.valueOf throw NumberFormatException, so it is skipped the same way.
        if (cfgDetail.workerThreadCount != null) {
            String rawWtc = cfgDetail.workerThreadCount.getWorkerThreadCount();
            try {
                int wtc = Integer.valueOf(rawWtc);
                cfg.workerThreadCount(wtc);
            } catch (NumberFormatException ex) {
                logger.warn("Non-numeric worker thread count: {}", rawWtc);
            }
        }
        // The configuration is built and attached only after every setting has been applied to it.
        cmd.configuration(cfg.build());

        // The stub is read back by its id instead of trusting the created object, so the reply
        // reflects what the store actually holds.
        Stub created = stubStore.createStub(cmd.build());

        Stub resolved = stubStore.readStub(created.id);
        if (resolved == null) {
            // the created stub could not be read back; report the agent criteria as unsatisfied
            AgentCriteria ac;
            // Criteria for the problem report are chosen in order: the first listed agent, else
            // ANY_AGENT when there are no group tags, else the group tags. The summary then reads
            // 0 of 1 deployed, with a single AGENT_CRITERIA_NOT_SATISFIED problem.
            if (agentCriteria.agents != null && !agentCriteria.agents.isEmpty()) {
                ac = new AgentCriteria(agentCriteria.agents.iterator().next());
            } else if (agentCriteria.agentTags == null) {
                ac = AgentCriteria.ANY_AGENT;
            } else {
                ac = new AgentCriteria(agentCriteria.agentTags);
            }

            List<AgentSelectionProblem> problems = new ArrayList<AgentSelectionProblem>();
            StubDeploymentDescriptor descriptor = new StubDeploymentDescriptor(ac, engineCriteria, cfgDetail);
            problems.add(new AgentSelectionProblem(
                    AgentSelectionProblem.AgentSelectionProblemType.AGENT_CRITERIA_NOT_SATISFIED, descriptor));

            return new StartStubResult(new AgentSelectionSummary(DeploymentPatternStatus.ERROR,
                    problems, 0, 1));
        } else {
            // A BROKEN stub is switched off using the id and revision of the record just read, and
            // then gets the same error summary as an unreadable stub.
            if (resolved.state == StubState.BROKEN) {
                // if failure, update stub record to switched off state
                stubStore.updateStub(UpdateStubCommand.switchOff(resolved.id, resolved.revision));

                AgentCriteria ac;
                // This criteria choice repeats the one in the unreadable-stub branch, so both
                // error replies describe the request the same way; changes must be made in both
                // places.
                if (agentCriteria.agents != null && !agentCriteria.agents.isEmpty()) {
                    ac = new AgentCriteria(agentCriteria.agents.iterator().next());
                } else if (agentCriteria.agentTags == null) {
                    ac = AgentCriteria.ANY_AGENT;
                } else {
                    ac = new AgentCriteria(agentCriteria.agentTags);
                }

                List<AgentSelectionProblem> problems = new ArrayList<AgentSelectionProblem>();
                StubDeploymentDescriptor descriptor = new StubDeploymentDescriptor(ac, engineCriteria, cfgDetail);
                problems.add(new AgentSelectionProblem(
                        AgentSelectionProblem.AgentSelectionProblemType.AGENT_CRITERIA_NOT_SATISFIED, descriptor));

                return new StartStubResult(new AgentSelectionSummary(DeploymentPatternStatus.ERROR,
                        problems, 0, 1));
            }

            // else we are all good: the result record is keyed by the managed stub id, as the agent
            // and engine are chosen later
            StartTask task = AgentFactory.eINSTANCE.createStartTask();
            // The task takes the managed stub's id as its instance id and the stub definition id
            // as its uuid.
            task.setTaskInstanceId(resolved.id);
            task.setUuid(resolved.stubDefinitionId);
            task.setEnvironmentName(resolved.environmentName);
            // The environment id is built from the stored record's domain and environment name,
            // not from the action.
            EnvironmentId environmentId = new EnvironmentId(resolved.domainId, resolved.environmentName);
            // The returned long is paired with the environment id to form the reply's one
            // AgentResultId.
            long resultId = agentResultService.recordStubStart(environmentId, null, null, project.externalProjectId,
                    task, resolved.name);
            // Success reads 1 of 1 deployed with an empty problem list, and carries a singleton
            // list holding that result id.
            return new StartStubResult(new AgentSelectionSummary(DeploymentPatternStatus.SUCCESS,
                    new ArrayList<AgentSelectionProblem>(), 1, 1),
                    Collections.singletonList(new AgentResultId(environmentId, resultId)));
        }
    }
}
