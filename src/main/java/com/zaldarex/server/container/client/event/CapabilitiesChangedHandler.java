/*
 * Callback the event bus calls for each dispatched CapabilitiesChangedEvent.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface CapabilitiesChangedHandler extends EventHandler {
	void capabilitiesChanged(CapabilitiesChangedEvent event);
}
