/*
 * Data holder for one stub instance; extending InstanceOrInstances lets a single value of that
 * type stand for either one instance or an Instances list.
 */
package com.zaldarex.server.vie.server.rest.stubs;

/**
 * A running stub instance: its id, state, link and the agent it runs on.
 */
public class Instance extends InstanceOrInstances {

	private String id;
	private String state;
	private String href;
	private String agentId;

	public Instance() {
	}

	/**
	 * Fills all four fields at once; the no-arg constructor leaves them null for the setters to
	 * fill.
	 */
	public Instance(final String id, final String state, final String href, final String agentId) {
		this.id = id;
		this.state = state;
		this.href = href;
		this.agentId = agentId;
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getState() {
		return state;
	}

	public void setState(final String state) {
		this.state = state;
	}

	public String getHref() {
		return href;
	}

	public void setHref(final String href) {
		this.href = href;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(final String agentId) {
		this.agentId = agentId;
	}
}
