/*
 * Callbacks fired on proxy registration, update and removal; registration passes only the id.
 */
package com.zaldarex.server.proxies;

import com.zaldarex.server.proxies.shared.datamodel.ProxyId;

public interface ProxyServiceListener {

	void onProxyRegistered(ProxyId proxyId);

	void onProxyUpdated(ConfiguredProxy proxy);

	void onProxyRemoved(ConfiguredProxy staleProxy);

}
