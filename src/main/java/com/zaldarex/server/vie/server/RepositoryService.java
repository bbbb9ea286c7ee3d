/*
 * Declares storage for project data per domain. storeProject takes a domain and raw project bytes.
 * The byte getters and deleteProject address a project by a unique id string, which getUniqueId
 * derives from metadata. The metadata lookups cover one project, a whole domain, or a domain
 * narrowed to one environment.
 */
package com.zaldarex.server.vie.server;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;

import java.io.IOException;
import java.util.Set;

public interface RepositoryService {

	public abstract void storeProject(Domain domain, byte[] projectData) throws IOException, InvalidProjectPublishContentsException, UnableToDeleteProjectException;

	public abstract byte[] getProjectData(String uniqueProjectId) throws IOException;
	
	public abstract byte[] getScheduleProjectData(String uniqueProjectId) throws IOException;
	
	public abstract boolean deleteProject(DomainId domainId, String uniqueProjectId);
	
	public abstract ProjectMetadata getMetadata(Domain domain, String uniqueProjectId);
	
	public abstract Set<ProjectMetadata> getMetadata(Domain domain);
	public abstract Set<ProjectMetadata> getMetadata(final Domain domain, Environment environment);
	
	public abstract String getUniqueId(ProjectMetadata project);
	
}
