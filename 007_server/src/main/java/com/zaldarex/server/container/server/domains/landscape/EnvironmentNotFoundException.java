/*
 * Reports an environment that could not be resolved, described by its name.
 */
package com.zaldarex.server.container.server.domains.landscape;

import com.zaldarex.server.container.server.datamodel.Environment;

public class EnvironmentNotFoundException extends DomainOrEnvironmentNotFoundException {
	
	private static final long serialVersionUID = 1L;
	
	private final String environmentDescription;

	/**
	 * The template must be non-null, because its name is read here.
	 */
	public EnvironmentNotFoundException(Environment templateEnvironment) {
		this.environmentDescription = "named " + templateEnvironment.getName();
	}

	@Override
	public String getMessage() {
		return "The environment " + environmentDescription + " could not be found";
	}

}
