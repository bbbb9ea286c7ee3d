package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handles the change in domain
 */
public interface DomainChangedEventHandler extends EventHandler {
	/**
	 * Invoked with no arguments each time a DomainChangedEvent is fired.
	 */
	void onDomainChanged();
}
