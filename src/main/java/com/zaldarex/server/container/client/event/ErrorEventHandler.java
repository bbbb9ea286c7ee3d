package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handles error events in the application
 */
public interface ErrorEventHandler extends EventHandler {
	/**
	 * Receives the whole event, whose detail messages may be null.
	 */
	public void handleError(ErrorEvent errorEvent);
}
