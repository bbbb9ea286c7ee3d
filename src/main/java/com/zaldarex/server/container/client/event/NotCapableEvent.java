/*
 * Event with no payload telling handlers that the user lacked permission for an action; dispatch
 * passes the event itself.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.GwtEvent;

public class NotCapableEvent extends GwtEvent<NotCapableHandler> {
	public static final Type<NotCapableHandler> TYPE = new Type<NotCapableHandler>();

	@Override
	public Type<NotCapableHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(NotCapableHandler handler) {
		handler.notCapable(this);
	}
}
