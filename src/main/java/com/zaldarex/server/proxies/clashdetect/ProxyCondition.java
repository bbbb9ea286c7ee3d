package com.zaldarex.server.proxies.clashdetect;

import com.zaldarex.vie.comms.proxy.Proxy;

/**
 * One node of a canonical proxy condition. Conditions are equal when their type and text form are
 * equal, and sort by that text form.
 */
public abstract class ProxyCondition implements Comparable<ProxyCondition> {

	public abstract Proxy.Condition.Type getType();

	public abstract String asString();

	@Override
	public int compareTo(ProxyCondition other) {
		return asString().compareTo(other.asString());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ProxyCondition && getType() == ((ProxyCondition) obj).getType()
				&& asString().equals(((ProxyCondition) obj).asString());
	}

	@Override
	public int hashCode() {
		return asString().hashCode();
	}

	@Override
	public String toString() {
		return asString();
	}
}
