/*
 * Event with no payload announcing that the domain changed; handlers receive only the
 * notification.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.GwtEvent;

public class DomainChangedEvent extends GwtEvent<DomainChangedEventHandler> {
	public static final Type<DomainChangedEventHandler> TYPE = new Type<DomainChangedEventHandler>();

	@Override
	public Type<DomainChangedEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DomainChangedEventHandler handler) {
		handler.onDomainChanged();
	}
}
