package com.zaldarex.server.proxies.clashdetect;

import com.zaldarex.vie.comms.proxy.Proxy;

/**
 * An AND or OR of two conditions, filled in by ProxyConditionConverter.
 */
public class ContainerCondition extends ProxyCondition {

	private final Proxy.Condition.Type type;
	ProxyCondition left;
	ProxyCondition right;

	public ContainerCondition(Proxy.Condition.Type type) {
		this.type = type;
	}

	@Override
	public Proxy.Condition.Type getType() {
		return type;
	}

	/**
	 * The operands are written in sorted order, so (A AND B) and (B AND A) have the same form.
	 */
	@Override
	public String asString() {
		String first = String.valueOf(left);
		String second = String.valueOf(right);
		if (first.compareTo(second) > 0) {
			String swap = first;
			first = second;
			second = swap;
		}
		return "(" + first + " " + type + " " + second + ")";
	}
}
