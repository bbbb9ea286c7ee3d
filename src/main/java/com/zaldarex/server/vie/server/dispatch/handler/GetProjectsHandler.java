/*
 * Lists the projects stored for one domain. It resolves the domain, reads the set of project
 * metadata from the repository service, and turns each entry into a wire project. Each wire
 * project carries a unique id, a display name, a major.minor version, its environments and its
 * stubs. A metadata parser built per project supplies the environment and stub lists, which the
 * details factory and the stub factory convert for the client.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.server.RepositoryService;
import com.zaldarex.server.vie.server.dispatch.WireStubFactory;
import com.zaldarex.server.vie.server.project.ProjectMetadataParser;
import com.zaldarex.server.vie.shared.action.GetProjectsAction;
import com.zaldarex.server.vie.shared.action.GetProjectsResult;
import com.zaldarex.server.vie.shared.datamodel.WireProject;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetProjectsHandler extends BaseHandler<GetProjectsAction, GetProjectsResult> {

    private final RepositoryService repositoryService;
    private final DomainDetailsFactory domainDetailsFactory;
    /**
     * Built once with the handler and reused by every call.
     */
    private final WireStubFactory wireStubFactory = new WireStubFactory();

    private final DomainService domainService;

    public GetProjectsHandler(final DomainService domainService,
                              final RepositoryService repositoryService,
                              final DomainDetailsFactory domainDetailsFactory) {
        this.domainService = domainService;
        this.repositoryService = repositoryService;
        this.domainDetailsFactory = domainDetailsFactory;
    }

    @Override
    public GetProjectsResult execute(GetProjectsAction action, final ExecutionContext context) throws DispatchException {

        Domain domain = domainService.getDomain(action.domainId);
        Set<ProjectMetadata> data = repositoryService.getMetadata(domain);

        // Sized to the metadata count, since exactly one wire project is added per entry.
        List<WireProject> projects = new ArrayList<WireProject>(data.size());

        for (ProjectMetadata projectMetadata : data) {
            ProjectMetadataParser parser = new ProjectMetadataParser(action.domainId, projectMetadata);

            String projectId = repositoryService.getUniqueId(projectMetadata);
            String projectName = projectMetadata.getProjectDetails().getProjectName();
            // A project with no name is still listed, under a fixed placeholder.
            if (projectName == null)
                projectName = "(Name unknown)";

            // For major 3 and minor 1 this yields 3.1, and %s turns a null part into the text
            // null.
            String version = String.format("%s.%s",
                    projectMetadata.getProjectDetails().getVersionMajor(),
                    projectMetadata.getProjectDetails().getVersionMinor());

            List<EnvironmentDetails> environments = domainDetailsFactory.toEnvironmentDetailsList(parser.getEnvironments());
            // Each stub is tied to this project's version string and unique id.
            List<WireStubDefinition> stubs = wireStubFactory.create(parser.getStubs(), version, projectId);

            WireProject wireProject = new WireProject(projectId, projectName, version, environments, stubs);
            projects.add(wireProject);
        }

        return new GetProjectsResult(projects);
    }
}
