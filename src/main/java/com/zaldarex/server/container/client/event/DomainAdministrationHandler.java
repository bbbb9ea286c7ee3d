/*
 * Called with the shared extension point so the handler can add its contributions to it.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface DomainAdministrationHandler extends EventHandler {
	void contribute(DomainAdministrationExtensionPoint domainAdministrationExtensionPoint);
}
