/*
 * Two lookup tables that lead from the proxies and rules the view shows back to their wire
 * objects. Keys match through their own equals and hashCode; a lookup of an unknown key returns
 * null.
 */
package com.zaldarex.server.proxies.client.presenter;

import com.zaldarex.server.proxies.client.view.IProxiesView;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;
import com.zaldarex.server.proxies.shared.datamodel.WireProxyRule;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the proxies and rules shown by the view back to the wire objects they were made from.
 */
public class WireObjectsMap {

	private final Map<IProxiesView.Proxy, WireProxy> proxies = new HashMap<IProxiesView.Proxy, WireProxy>();
	private final Map<IProxiesView.ProxyRule, WireProxyRule> rules = new HashMap<IProxiesView.ProxyRule, WireProxyRule>();

	/**
	 * Putting a proxy that is already present replaces its wire object.
	 */
	public void put(final IProxiesView.Proxy proxy, final WireProxy wireProxy) {
		proxies.put(proxy, wireProxy);
	}

	public WireProxy get(final IProxiesView.Proxy proxy) {
		return proxies.get(proxy);
	}

	public WireProxyRule get(final IProxiesView.ProxyRule rule) {
		return rules.get(rule);
	}

	/**
	 * Copies every pair of the mapping; a rule already present takes the new wire rule.
	 */
	public void putAllProxyRules(final Map<IProxiesView.ProxyRule, WireProxyRule> mapping) {
		rules.putAll(mapping);
	}
}
