/*
 * Callback run when a refresh of the client's environment list is requested.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface RefreshEnvironmentsRequestHandler extends EventHandler {
	void refershEnvironments();
}
