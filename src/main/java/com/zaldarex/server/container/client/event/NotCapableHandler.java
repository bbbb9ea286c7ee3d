package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handles the event signalling that the user attempted an action for which
 * they do not have the necessary permission.
 */
public interface NotCapableHandler extends EventHandler {
	/**
	 * Receives the event instance, which holds no further data.
	 */
	void notCapable(NotCapableEvent notCapableEvent);
}
