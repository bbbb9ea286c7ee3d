/*
 * Operations to store uploaded project archives per domain, read them back by unique id, delete
 * them, and query their parsed metadata by domain, environment or id, and to map metadata back to
 * an id.
 */
package com.zaldarex.server.vie.server;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;

import java.io.IOException;
import java.util.Set;

public interface RepositoryService {

	void storeProject(Domain domain, byte[] data) throws IOException, InvalidProjectZipException;

	byte[] getProjectData(String uniqueId) throws IOException;

	byte[] getScheduleProjectData(String uniqueId) throws IOException;

	void deleteProjectData(Domain domain, String uniqueId);

	ProjectMetadata getMetadata(Domain domain, String uniqueId);

	Set<ProjectMetadata> getMetadata(Domain domain);

	Set<ProjectMetadata> getMetadata(Domain domain, Environment environment);

	String getUniqueId(ProjectMetadata data);

}
