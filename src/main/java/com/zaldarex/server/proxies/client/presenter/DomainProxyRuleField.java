/*
 * Rules-matrix column showing the domain of the matrix's copy of a rule.
 */
package com.zaldarex.server.proxies.client.presenter;

class DomainProxyRuleField extends AbstractProxyRuleField {

	DomainProxyRuleField(final ProxyRulesMatrixImpl matrix, final String name) {
		super(matrix, name);
	}

	@Override
	String getValue(final ProxyRuleImpl rule) {
		return rule.getDomain();
	}
}
