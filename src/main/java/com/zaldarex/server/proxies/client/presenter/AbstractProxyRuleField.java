package com.zaldarex.server.proxies.client.presenter;

import com.zaldarex.server.proxies.client.view.IProxiesView;

/**
 * A named column of a rules matrix; the value is read from the matrix's own copy of the rule.
 */
abstract class AbstractProxyRuleField implements IProxiesView.ProxyRuleField {

	private final ProxyRulesMatrixImpl matrix;
	private final String name;

	AbstractProxyRuleField(final ProxyRulesMatrixImpl matrix, final String name) {
		this.matrix = matrix;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue(final IProxiesView.ProxyRule rule) {
		final ProxyRuleImpl impl = matrix.rules.get(rule);
		return impl == null ? "" : getValue(impl);
	}

	abstract String getValue(ProxyRuleImpl rule);
}
