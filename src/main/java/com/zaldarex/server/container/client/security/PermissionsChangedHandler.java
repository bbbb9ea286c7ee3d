/*
 * Callback that PermissionsChangedEvent's dispatch invokes when the event fires.
 */
package com.zaldarex.server.container.client.security;

import com.google.gwt.event.shared.EventHandler;

public interface PermissionsChangedHandler extends EventHandler {
  
	void handlePermissionsChanged(final PermissionsChangedEvent event);
  
}
