/*
 * Rules-matrix column showing the origin host of the matrix's copy of a rule.
 */
package com.zaldarex.server.proxies.client.presenter;

class OriginHostProxyRuleField extends AbstractProxyRuleField {

	OriginHostProxyRuleField(final ProxyRulesMatrixImpl matrix, final String name) {
		super(matrix, name);
	}

	@Override
	String getValue(final ProxyRuleImpl rule) {
		return rule.getOriginHost();
	}
}
