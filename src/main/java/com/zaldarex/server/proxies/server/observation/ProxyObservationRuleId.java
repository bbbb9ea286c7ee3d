/*
 * Wraps a rule id string, and equality, hash and toString all come from that string alone.
 */
package com.zaldarex.server.proxies.server.observation;

/**
 * Identifies an observation rule held by the rule service.
 */
public class ProxyObservationRuleId {

	public final String id;

	public ProxyObservationRuleId(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		// The constructor accepts null, but a null id makes hashCode, and equals against another
		// id, throw NullPointerException.
		return obj instanceof ProxyObservationRuleId && id.equals(((ProxyObservationRuleId) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
