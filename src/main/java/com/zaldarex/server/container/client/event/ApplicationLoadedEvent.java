/*
 * Event with no payload signalling that the application has loaded; dispatch calls
 * applicationLoaded on each handler.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.GwtEvent;

public class ApplicationLoadedEvent extends GwtEvent<ApplicationLoadedHandler> {
	public static final Type<ApplicationLoadedHandler> TYPE = new Type<ApplicationLoadedHandler>();

	@Override
	public Type<ApplicationLoadedHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ApplicationLoadedHandler handler) {
		handler.applicationLoaded();
	}
}
