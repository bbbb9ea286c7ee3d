/*
 * Rules-matrix column showing one activity value of a rule; the index passed in selects which one
 * getActivityFieldValue returns.
 */
package com.zaldarex.server.proxies.client.presenter;

class ActivityProxyRuleField extends AbstractProxyRuleField {

	private final int index;

	ActivityProxyRuleField(final ProxyRulesMatrixImpl matrix, final String name, final int index) {
		super(matrix, name);
		this.index = index;
	}

	@Override
	String getValue(final ProxyRuleImpl rule) {
		return rule.getActivityFieldValue(index);
	}
}
