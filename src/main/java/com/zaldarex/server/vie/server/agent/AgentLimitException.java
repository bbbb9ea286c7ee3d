/*
 * Checked exception carrying a count and a maximum, both fixed at construction; register and the
 * whole-agent updateStatus declare it.
 */
package com.zaldarex.server.vie.server.agent;

public class AgentLimitException extends Exception {
	private static final long serialVersionUID = 1L;
	private final long count;
	private final long max;

	public AgentLimitException(long count, long max) {
		this.count = count;
		this.max = max;
	}

	public long getCount() {
		return count;
	}

	public long getMax() {
		return max;
	}
}
