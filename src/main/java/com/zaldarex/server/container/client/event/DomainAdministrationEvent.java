/*
 * Event carrying an extension point. On dispatch, every registered handler receives that same
 * point and may add contributions to it, so one firing collects panels from all listeners.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.GwtEvent;

public class DomainAdministrationEvent extends GwtEvent<DomainAdministrationHandler> {
	public static final Type<DomainAdministrationHandler> TYPE = new Type<DomainAdministrationHandler>();

	private final DomainAdministrationExtensionPoint domainAdministrationExtensionPoint;

	public DomainAdministrationEvent(DomainAdministrationExtensionPoint domainAdministrationExtensionPoint) {
		this.domainAdministrationExtensionPoint = domainAdministrationExtensionPoint;
	}

	@Override
	public Type<DomainAdministrationHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DomainAdministrationHandler handler) {
		handler.contribute(domainAdministrationExtensionPoint);
	}
}
