/*
 * Rules-matrix column showing the condition text of the matrix's copy of a rule.
 */
package com.zaldarex.server.proxies.client.presenter;

class ConditionProxyRuleField extends AbstractProxyRuleField {

	ConditionProxyRuleField(final ProxyRulesMatrixImpl matrix, final String name) {
		super(matrix, name);
	}

	@Override
	String getValue(final ProxyRuleImpl rule) {
		return rule.getCondition();
	}
}
