/*
 * Builds the message for an environment that could not be found, from either an Environment or an
 * EnvironmentId. Each constructor fixes the description once, using "with null template" or "with
 * null ID" for null input, and getMessage wraps it as "The environment ... could not be found".
 */
package com.zaldarex.server.container.server.domains.landscape;

import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;

/**
 * Indicates that an {@link Environment} could not be found
 */
public class EnvironmentNotFoundException extends DomainOrEnvironmentNotFoundException {

	private static final long serialVersionUID = 1L;

	private final String environmentDescription;

	public EnvironmentNotFoundException(final Environment templateEnvironment) {
        if ( templateEnvironment == null ) {
            this.environmentDescription = "with null template";
        } else {
        	this.environmentDescription = "named " + templateEnvironment.getName();
        }
    }

	public EnvironmentNotFoundException(final EnvironmentId environmentId) {
        if ( environmentId == null ) {
        	this.environmentDescription = "with null ID";
        } else {
        	// Only the id's name goes into the message, not its domain.
        	this.environmentDescription = "named " + environmentId.name;
        }
    }

	@Override
	public String getMessage() {
		return "The environment " + this.environmentDescription + " could not be found";
	}
}
