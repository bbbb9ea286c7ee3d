/*
 * Handler that RefreshProxiesRequestEvent calls, through refreshProxies, once per fired event.
 */
package com.zaldarex.server.proxies.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface RefreshProxiesRequestHandler extends EventHandler {
	void refreshProxies();
}
