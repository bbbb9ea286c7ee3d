package com.zaldarex.server.container.client.event;

/**
 * Collects contributions from every handler of a DomainAdministrationEvent.
 */
public interface DomainAdministrationExtensionPoint {
	/**
	 * Adds a contribution for presentation on the UI.
	 */
	void add(DomainAdministrationContribution anExtension);

}
