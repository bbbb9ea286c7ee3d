/*
 * Starts further instances of an existing stub request by copying its definition, configuration,
 * database descriptor, tags and artifact into one builder that is reused for each start. Instances
 * go either to a named list of agents or to a number of agents chosen by tags. The handler counts
 * successful starts and folds rejections and agent reuse into one deployment status, which it
 * returns in a summary.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.agent.StubInstanceRequest;
import com.zaldarex.server.vie.server.agent.alt.AgentOverride;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestReadService;
import com.zaldarex.server.vie.server.stub.request.StubRequestWriteService;
import com.zaldarex.server.vie.shared.action.CloneStubInstanceAction;
import com.zaldarex.server.vie.shared.action.CloneStubInstanceResult;
import com.zaldarex.server.vie.shared.datamodel.AgentGroupCriteria;
import com.zaldarex.server.vie.shared.datamodel.AgentIdAndHost;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionProblem;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionSummary;
import com.zaldarex.server.vie.shared.datamodel.DeploymentPatternStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class CloneStubInstanceHandler extends BaseHandler<CloneStubInstanceAction, CloneStubInstanceResult> {

    private final StubRequestReadService readService;
    private final StubRequestWriteService writeService;

    public CloneStubInstanceHandler(final StubRequestReadService readService,
            final StubRequestWriteService writeService) {
        this.readService = readService;
        this.writeService = writeService;
    }

    @Override
    public CloneStubInstanceResult execute(final CloneStubInstanceAction action, final ExecutionContext context)
            throws DispatchException {
        // The criteria decide the branch below: a non-null agents list wins over agentCount and
        // agentTags.
        AgentGroupCriteria agentCriteria = action.agentCriteria;

        // Looks up the source request by the uuid of the action's instance id, and a missing
        // request ends the call before anything is started.
        StubRequest stub = readService.read(action.stubInstanceId.uuid);
        if (stub == null) {
            throw new ServerSideException(VieNLSResources.getInstance().get("CloneStubInstanceHandler_couldNotFindStub"));
        }

        // One builder serves every start below, so each field set here applies to every instance
        // started.
        StubInstanceRequest.Builder request = StubInstanceRequest.builder();
        request.stubDefinitionId(stub.stubDefinitionId);
        request.stubRequestId(stub.id);
        request.groupId(stub.groupId);
        request.dedicatedEngine(stub.configuration.dedicatedEngine);
        request.jvmArguments(stub.configuration.jvmArguments);
        // Optional settings are unwrapped with orNull, so absent values reach the builder as null.
        request.workerThreadCount(stub.configuration.workerThreadCount.orNull());
        request.disablePerformanceOptimisations(stub.configuration.disablePerformanceOptimisations.orNull());

        for (StubConfiguration.Input input : stub.configuration.inputs) {
            request.inputs(input.name, input.value);
        }
        request.logLevel(stub.configuration.logLevel);
        request.responseTimeDistribution(stub.configuration.responseTimeDistribution.orNull());
        request.databaseDescriptor(stub.databaseDescriptor.orNull());
        request.environmentTags(stub.environmentTagOverrides);
        // The source stub's agent override is kept only in the tag-based branch, because the
        // named-agents loop replaces it on every pass.
        request.agentOverride(stub.agentOverride.orNull());

        request.environmentTags(stub.environmentTagOverrides);
        // reuse the artifact of the stub being cloned
        request.projectArtifact(stub.executable);

        // Status starts at SUCCESS and the loops can only move it to WARNING or ERROR.
        // requestCount is the number asked for, so a summary of 2 out of 3 means one start was
        // rejected.
        DeploymentPatternStatus status = DeploymentPatternStatus.SUCCESS;
        int successCount = 0;
        List<AgentSelectionProblem> problems = new ArrayList<>();
        final int requestCount;
        if (agentCriteria.agents != null) {
            requestCount = agentCriteria.agents.size();
            for (AgentIdAndHost requestedAgent : agentCriteria.agents) {
                // A requested agent without an id is passed with a null id and only its hostname.
                String agentId = requestedAgent.agentId != null ? requestedAgent.agentId.uuid : null;
                request.agentOverride(new AgentOverride(agentId, requestedAgent.hostname));
                try {
                    writeService.start(request.build());
                    successCount++;
                } catch (CommandRejectedException ex) {
                    // A rejected start is not retried or counted, and the loop carries on with the
                    // next agent.
                    status = DeploymentPatternStatus.ERROR;
                }
            }
        } else {
            // already used agents, warn on duplication
            Set<String> agentsUsed = new HashSet<>(Collections.singleton(stub.agentId));
            // The set is seeded with the source stub's agent, so the first clone that lands on
            // that same agent already counts as a duplicate.
            requestCount = agentCriteria.agentCount;
            request.agentTags(agentCriteria.agentTags);
            for (int i = 0; i < requestCount; i++) {
                try {
                    // Worked example: the source is on agent A, agentCount is 3, and starts land
                    // on B, B, C, which gives WARNING from the second start and successCount 3. If
                    // the third start is rejected instead, status becomes ERROR and successCount
                    // is 2.
                    String agentId = writeService.start(request.build()).agentId;
                    if (!agentsUsed.add(agentId)) {
                        // A warning never replaces an error, but a later rejection replaces a
                        // warning.
                        if (status != DeploymentPatternStatus.ERROR) {
                            status = DeploymentPatternStatus.WARNING;
                        }
                    }
                    successCount++;
                } catch (CommandRejectedException ex) {
                    status = DeploymentPatternStatus.ERROR;
                }
            }
        }
        // The override resets only the status, so successCount and requestCount still show how
        // many starts were rejected.
        if (action.overrideErrors) {
            status = DeploymentPatternStatus.SUCCESS;
        }
        return new CloneStubInstanceResult(new AgentSelectionSummary(status, problems, successCount, requestCount));
    }
}
