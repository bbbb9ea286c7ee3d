/*
 * Rules-matrix column showing the environment name of the matrix's copy of a rule.
 */
package com.zaldarex.server.proxies.client.presenter;

class EnvironmentProxyRuleField extends AbstractProxyRuleField {

	EnvironmentProxyRuleField(final ProxyRulesMatrixImpl matrix, final String name) {
		super(matrix, name);
	}

	@Override
	String getValue(final ProxyRuleImpl rule) {
		return rule.getEnvironment();
	}
}
