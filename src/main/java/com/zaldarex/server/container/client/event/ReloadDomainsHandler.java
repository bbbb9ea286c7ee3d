/*
 * Callback invoked by the reload domains event; it receives no data.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface ReloadDomainsHandler extends EventHandler {
	void onReloadDomainsEvent();
}
