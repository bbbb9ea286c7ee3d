package com.zaldarex.server.vie.server.rest.stubs;

import java.util.List;

/**
 * A behaviour of a stub with its parameters.
 */
public class BehaviourInstance {

	public String name;
	public List<Parameter> parameters;
}
