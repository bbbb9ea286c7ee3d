/*
 * Leaf of a canonical proxy condition tree that pairs a condition type with the text it tests; its
 * text form "type=value" decides equality, hashing and ordering in ProxyCondition.
 */
package com.zaldarex.server.proxies.clashdetect;

import com.zaldarex.vie.comms.proxy.Proxy;

/**
 * A leaf condition: its type and the value it tests.
 */
public class BasicCondition extends ProxyCondition {

	final Proxy.Condition.Type type;
	final String condition;

	public BasicCondition(Proxy.Condition.Type type, String condition) {
		this.type = type;
		this.condition = condition;
	}

	@Override
	public Proxy.Condition.Type getType() {
		return type;
	}

	public String getConditionString() {
		return condition;
	}

	@Override
	public String asString() {
		return type + "=" + condition;
	}
}
