/*
 * Event with no payload asking handlers to reload domains; dispatch calls onReloadDomainsEvent on
 * each registered handler.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.GwtEvent;

public class ReloadDomainsEvent extends GwtEvent<ReloadDomainsHandler> {
	public static final Type<ReloadDomainsHandler> TYPE = new Type<ReloadDomainsHandler>();

	@Override
	public Type<ReloadDomainsHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ReloadDomainsHandler handler) {
		handler.onReloadDomainsEvent();
	}
}
