/*
 * Resolves an automation plan id to the stub it names and gathers what a client needs to start
 * that stub. execute parses the id string into a UniqueId and rejects anything that is not a
 * StubUniqueId. It then uses that id's project identifier and stub id, with the action's domain
 * and environment, to find the stub definition. The definition is converted to wire form, and the
 * environment's agents are collected into a map and returned as a list alongside it.
 */
package com.zaldarex.server.oslc.server.dispatch.handlers;

import com.google.common.base.Optional;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.oslc.server.automation.id.InvalidIdTokenException;
import com.zaldarex.server.oslc.server.automation.id.StubUniqueId;
import com.zaldarex.server.oslc.server.automation.id.UniqueId;
import com.zaldarex.server.oslc.shared.action.GetOslcAutomationPlanStubStartupDetailsAction;
import com.zaldarex.server.oslc.shared.action.GetOslcAutomationPlanStubStartupDetailsResult;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.dispatch.WireStubFactory;
import com.zaldarex.server.vie.server.dispatch.handler.GetVieStateHandler;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.stub.request.StubRequestReadService;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the stub definition referenced by an automation plan id together with
 * the agents available in its environment.
 */
public class GetOslcAutomationPlanStubStartupDetailsHandler extends
        BaseHandler<GetOslcAutomationPlanStubStartupDetailsAction,
                GetOslcAutomationPlanStubStartupDetailsResult> {

    private static final Logger log = LoggerFactory.getLogger(
            GetOslcAutomationPlanStubStartupDetailsHandler.class );

    private final ProjectReadService projectService;
    private final AgentReadService agentService;
    private final WireStubFactory wireStubFactory;
    private final GetVieStateHandler.WireAgentFactory wireAgentFactory;

    /**
     * Both wire factories are built once here and reused by every execute call. The agent factory
     * receives the domain, project and stub request services.
     */
    private GetOslcAutomationPlanStubStartupDetailsHandler(DomainService domainService,
            ProjectReadService projectService,
            AgentReadService agentService, StubRequestReadService stubRequestService) {
        this.projectService = projectService;
        this.agentService = agentService;
        wireStubFactory = new WireStubFactory();
        wireAgentFactory = new GetVieStateHandler.WireAgentFactory(domainService,
                projectService,
                stubRequestService);
    }

    @Override
    public GetOslcAutomationPlanStubStartupDetailsResult execute(
            GetOslcAutomationPlanStubStartupDetailsAction action,
            ExecutionContext context) throws DispatchException {

        UniqueId uniqueId;
        try {
            // A token that cannot be parsed is wrapped in ServerSideException, so callers only
            // ever see a DispatchException.
            uniqueId = UniqueId.from(action.id.id);
        } catch (InvalidIdTokenException e) {
            throw new ServerSideException(e);
        }

        // Any other UniqueId kind is logged with the full action id and rejected with a generic
        // message.
        if(!(uniqueId instanceof StubUniqueId)) {
            log.warn("Non-stub automation plan submitted to retrieve stub details: {}", action.id);
            throw  new ServerSideException("Cannot load stub details");
        }

        // The token supplies only the project identifier and stub uuid; the domain and environment
        // come from the action's environment id.
        String projectId = ((StubUniqueId) uniqueId).getUniqueProjectIdentifier();
        String stubUuid = ((StubUniqueId) uniqueId).getId();

        Optional<StubDefinition> definition =
                projectService.findStub(action.id.environmentId.domainId.id, action.id.environmentId.name, projectId,
                        stubUuid);
        if (!definition.isPresent()) {
            throw new ServerSideException("No stub found with id " + stubUuid);
        }

        WireStubDefinition wireStubDefinition = wireStubFactory.create( definition.get() );

        boolean isDatabaseStub = false;

        // A LinkedHashMap keeps the order in which populateAgents adds entries, and the returned
        // list copies the values in that order.
        Map<String, WireAgentInstance> agents = new LinkedHashMap<>();
        // populateAgents fills the supplied map in place, reading agents through agentService for
        // the given environment.
        wireAgentFactory.populateAgents( action.id.environmentId, agentService, agents);

        return new GetOslcAutomationPlanStubStartupDetailsResult(
                wireStubDefinition,
                new ArrayList<>(agents.values()),
                false );
    }
}
