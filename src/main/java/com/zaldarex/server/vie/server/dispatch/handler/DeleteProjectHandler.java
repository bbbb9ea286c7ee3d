/*
 * Deletes a project from a domain's repository, optionally stopping its running stub instances
 * first. When stopping is requested, the handler walks every environment of the project and every
 * stub it lists. For each pair it finds the matching stub definitions, then the stub requests made
 * from those definitions under the project's id, and switches each one off before the delete.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.server.RepositoryService;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.stub.StubControlService;
import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestReadService;
import com.zaldarex.server.vie.shared.action.DeleteProjectAction;
import com.zaldarex.server.vie.shared.action.DeleteProjectResult;
import com.zaldarex.server.vie.shared.datamodel.WireProject;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteProjectHandler extends BaseHandler<DeleteProjectAction, DeleteProjectResult> {

    private static final VieNLSResources nlsResources = VieNLSResources.getInstance();
    private static final Logger logger = LoggerFactory.getLogger(DeleteProjectHandler.class);

    private final RepositoryService repositoryService;
    private final ProjectReadService projectReadService;
    private final StubRequestReadService requestReadService;
    private final StubControlService stubControlService;

    public DeleteProjectHandler(final RepositoryService repositoryService, ProjectReadService projectService,
            StubRequestReadService stubRequestReadService,
            StubControlService stubControlService) {
        this.repositoryService = repositoryService;
        this.projectReadService=projectService;
        this.requestReadService = stubRequestReadService;
        this.stubControlService = stubControlService;
    }

    @Override
    public DeleteProjectResult execute(final DeleteProjectAction action, final ExecutionContext context)
            throws DispatchException {
        // The domain supplies both the id used in the search filters and the logical identifier
        // used for the delete.
        DomainDetails domainDetails = action.getDomain();
        WireProject wireProject = action.getProject();
        String projectId = wireProject.getId();
        // When stopping is not requested, the delete below is attempted straight away and its
        // result alone decides the outcome.
        if (action.isStopStubs()) {
            List<WireStubDefinition> stubs = wireProject.getStubs();
            // A set gathers the instances so that a request found through more than one definition
            // or environment is switched off once, as far as StubRequest equality allows.
            Set<StubRequest> instances = new HashSet<>();
            // The definition filter is built for each environment and each stub of the project.
            for (int e = 0; e < wireProject.getEnvironments().size(); e++) {
                for (WireStubDefinition stub : stubs) {
                    // The definition filter narrows by domain, environment name, definition uuid
                    // and definition name together.
                    ProjectReadService.StubDefinitionFilter.Builder definitionFilter = ProjectReadService.StubDefinitionFilter.builder();
                    definitionFilter.domainId(domainDetails.id);
                    definitionFilter.environmentName(wireProject.getEnvironments().get(e).name);
                    definitionFilter.definitionId(stub.getUuid());
                    definitionFilter.definitionName(stub.getName());
                    // The request filter is built once per stub. Its definition id is overwritten on each pass.
                    StubRequestReadService.StubRequestFilter.Builder requestFilter = StubRequestReadService.StubRequestFilter.builder();
                    requestFilter.domainId(domainDetails.id);
                    requestFilter.environmentName(wireProject.getEnvironments().get(e).name);
                    // Requests are limited to those built from this project's artifact id, so
                    // instances of the same definition from other artifacts are not collected.
                    requestFilter.artifactId(wireProject.getId());
                    for (StubDefinition definition : projectReadService.findStubs(definitionFilter.build())) {
                        requestFilter.definitionId(definition.id);
                        instances.addAll(requestReadService.find(requestFilter.build()));
                    }
                }
            }
            // An empty set is only logged, and the delete still goes ahead.
            if (instances.isEmpty()) {
                logger.info("No Stubs are running from the project : " + wireProject.getId());
            }
            for (StubRequest instance : instances) {
                // Each instance must carry a managed stub id, because the optional is read with
                // get.
                stubControlService.switchOff(instance.managedStubId.get());
            }
        }
        // Stubs have already been switched off by this point. A false return from the repository
        // becomes a ServerSideException, so the client never receives a result for a failed
        // delete.
        boolean success = repositoryService.deleteProject(domainDetails.getLogicalIdentifier(), projectId);
        if (!success) {
            throw new ServerSideException(nlsResources.get("DeleteProjectHandler_stubsRunningDeleteFailed"));
        }
        return new DeleteProjectResult();
    }
}
