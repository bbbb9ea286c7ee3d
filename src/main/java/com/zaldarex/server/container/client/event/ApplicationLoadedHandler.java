package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handles the event that signals the application has finished loading.
 */
public interface ApplicationLoadedHandler extends EventHandler {
	/**
	 * Called with no arguments; the event carries no data.
	 */
	void applicationLoaded();
}
