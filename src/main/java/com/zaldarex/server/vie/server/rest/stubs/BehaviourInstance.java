/*
 * Behaviour name with its parameters; the fields are public, so they can be read or written
 * directly as well as through the accessors.
 */
package com.zaldarex.server.vie.server.rest.stubs;

import java.util.List;

/**
 * A behaviour of a stub with its parameters.
 */
public class BehaviourInstance {

	public String name;
	public List<Parameter> parameters;

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public void setParameters(final List<Parameter> parameters) {
		this.parameters = parameters;
	}
}
