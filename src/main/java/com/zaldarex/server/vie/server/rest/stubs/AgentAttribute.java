package com.zaldarex.server.vie.server.rest.stubs;

/**
 * An agent tag an agent must carry.
 */
public class AgentAttribute {

	public String value;

	public AgentAttribute() {
	}

	public AgentAttribute(final String value) {
		this.value = value;
	}
}
