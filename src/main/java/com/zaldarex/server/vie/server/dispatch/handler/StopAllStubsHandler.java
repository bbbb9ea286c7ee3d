/*
 * Stops every stub request that matches a domain and environment, optionally narrowed to one
 * component or one operation. Two filters are built side by side from the same domain and
 * environment: a definition filter for looking up stub definitions in the project, and an instance
 * filter for finding stub requests. When the action is narrowed, each matching definition's id is
 * put into the instance filter in turn and the requests found are collected. The collected set is
 * then stopped one by one through the control service.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.stub.StubControlService;
import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestReadService;
import com.zaldarex.server.vie.server.stub.request.StubRequestWriteService;
import com.zaldarex.server.vie.shared.action.StopAllStubsAction;
import com.zaldarex.server.vie.shared.action.StopAllStubsResult;

import java.util.HashSet;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Stops all stub instances matching the request in the specified domain and environment, optionally limited to
 * the stubs of a component or operation.
 */
public class StopAllStubsHandler extends BaseHandler<StopAllStubsAction, StopAllStubsResult> {
    private final ProjectReadService projectService;
    private final StubRequestReadService readService;
    private final StubRequestWriteService writeService;
    private final StubControlService controlService;

    public StopAllStubsHandler(final ProjectReadService projectService, final StubRequestReadService readService,
            final StubRequestWriteService writeService, final StubControlService controlService) {
        this.projectService = projectService;
        this.readService = readService;
        this.writeService = writeService;
        this.controlService = controlService;
    }

    @Override
    public StopAllStubsResult execute(final StopAllStubsAction action, final ExecutionContext context)
            throws DispatchException {
        // A set, so requests that are equal under StubRequest's equals and are found by more than
        // one query are stopped only once.
        Set<StubRequest> instances = new HashSet<StubRequest>();

        ProjectReadService.StubDefinitionFilter.Builder definitionFilter =
                ProjectReadService.StubDefinitionFilter.builder();
        definitionFilter.domainId(action.getDomainId().id);
        definitionFilter.environmentName(action.getEnvironment().name);

        StubRequestReadService.StubRequestFilter.Builder instanceFilter =
                StubRequestReadService.StubRequestFilter.builder();
        instanceFilter.domainId(action.getDomainId().id);
        instanceFilter.environmentName(action.getEnvironment().name);

        // A component takes precedence over an operation, and with neither, every request in the
        // domain and environment is stopped. If the chosen component or operation has no matching
        // stub definitions, the loop never runs and nothing is stopped.
        if (action.getWireComponent() != null) {
            definitionFilter.componentName(action.getWireComponent().getName());
            for (StubDefinition definition : projectService.findStubs(definitionFilter.build())) {
                // The same builder is reused, so each pass overwrites the previous definitionId
                // before building a fresh filter.
                instanceFilter.definitionId(definition.id);
                instances.addAll(readService.find(instanceFilter.build()));
            }
        } else if (action.getWireOperation() != null) {
            // An operation is identified by its component's name together with its own name.
            definitionFilter.componentName(action.getWireOperation().getComponent().getName());
            definitionFilter.operationName(action.getWireOperation().getName());
            for (StubDefinition definition : projectService.findStubs(definitionFilter.build())) {
                instanceFilter.definitionId(definition.id);
                instances.addAll(readService.find(instanceFilter.build()));
            }
        } else {
            instances.addAll(readService.find(instanceFilter.build()));
        }

        for (StubRequest instance : instances) {
            controlService.stopRequest(instance.id, readService, writeService);
        }

        return new StopAllStubsResult();
    }
}
