/*
 * Looks up projects, singly by artifact id or all together, and registers listeners for project
 * change events.
 */
package com.zaldarex.server.vie.server;

import java.util.Set;

public interface ProjectService {
	public Set<Project> getProjects();
	
	public Project getProjectByArtifactId(String artifactId);
	
	public void addListener(final ProjectServiceListener listener);
	
	public void removeListener(final ProjectServiceListener listener);
}
