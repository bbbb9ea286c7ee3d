package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * An event to trigger a refresh request on the list of environments maintained
 * by the client.
 * 
 */
public class RefreshEnvironmentsRequest extends GwtEvent<RefreshEnvironmentsRequestHandler> {
	public static final Type<RefreshEnvironmentsRequestHandler> TYPE = new Type<RefreshEnvironmentsRequestHandler>();

	@Override
	public Type<RefreshEnvironmentsRequestHandler> getAssociatedType() {
		return TYPE;
	}

	/**
	 * Carries no data; each registered handler's refershEnvironments is called once per fired
	 * request.
	 */
	@Override
	protected void dispatch(RefreshEnvironmentsRequestHandler handler) {
		handler.refershEnvironments();
	}
}
