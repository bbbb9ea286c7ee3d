package com.zaldarex.server.proxies.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Asks for the proxies list to be fetched again, for example after a rule was cleared.
 */
public class RefreshProxiesRequestEvent extends GwtEvent<RefreshProxiesRequestHandler> {

	public static final Type<RefreshProxiesRequestHandler> TYPE = new Type<RefreshProxiesRequestHandler>();

	@Override
	public Type<RefreshProxiesRequestHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(final RefreshProxiesRequestHandler handler) {
		handler.refreshProxies();
	}
}
