package com.zaldarex.server.vie.server.rest.stubs;

import java.util.List;

/**
 * Where a stub is to run: a number of agents carrying the attributes, or the agent on one host.
 */
public class Agent {

	private Integer count;
	private String host;
	private List<AgentAttribute> attributes;

	public Agent() {
	}

	public Agent(final Integer count, final List<AgentAttribute> attributes) {
		this.count = count;
		this.attributes = attributes;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(final Integer count) {
		this.count = count;
	}

	public String getHost() {
		return host;
	}

	public void setHost(final String host) {
		this.host = host;
	}

	public List<AgentAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(final List<AgentAttribute> attributes) {
		this.attributes = attributes;
	}
}
