/*
 * Receives the event itself, from which the domain to check is read.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface CheckPermissionChangesHandler extends EventHandler {
	void checkPermissionChanges(CheckPermissionChangesEvent checkPermissionChangesEvent);
}
