package com.zaldarex.server.vie.server.rest.stubs;

/**
 * A behaviour parameter and its value.
 */
public class Parameter {

	public String name;
	public String value;
}
