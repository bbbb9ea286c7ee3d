/*
 * Receives the event, whose item list holds the new navigation trail.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface NavigationChangeHandler extends EventHandler {
	public void updateNavigation(NavigationEvent event);
}
