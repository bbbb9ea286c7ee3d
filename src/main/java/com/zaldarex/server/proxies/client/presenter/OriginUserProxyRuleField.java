/*
 * Rules-matrix column showing the origin user of the matrix's copy of a rule.
 */
package com.zaldarex.server.proxies.client.presenter;

class OriginUserProxyRuleField extends AbstractProxyRuleField {

	OriginUserProxyRuleField(final ProxyRulesMatrixImpl matrix, final String name) {
		super(matrix, name);
	}

	@Override
	String getValue(final ProxyRuleImpl rule) {
		return rule.getOriginUser();
	}
}
