/*
 * Signals that the client's capability tree changed, carrying no data of its own, so each handler
 * registered under TYPE is called through dispatch with the event.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired when the capability tree the client holds has changed.
 */
public class CapabilitiesChangedEvent extends GwtEvent<CapabilitiesChangedHandler> {
	/**
	 * Single key shared by registration and firing; getAssociatedType returns it so the event bus
	 * routes each fired event to the handlers added under this TYPE.
	 */
	public static final Type<CapabilitiesChangedHandler> TYPE = new Type<CapabilitiesChangedHandler>();

	@Override
	public Type<CapabilitiesChangedHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(CapabilitiesChangedHandler handler) {
		handler.capabilitiesChanged(this);
	}
}
