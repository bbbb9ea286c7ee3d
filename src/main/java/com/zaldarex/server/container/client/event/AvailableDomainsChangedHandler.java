/*
 * Callback for the event saying the available domains changed; it receives no data.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface AvailableDomainsChangedHandler extends EventHandler {
	void onAvailableDomainsChanged();
}
