/*
 * Carries no data and only signals that permissions changed; the static TYPE is the key handlers
 * register under, and dispatch calls handlePermissionsChanged.
 */
package com.zaldarex.server.container.client.security;

import com.google.gwt.event.shared.GwtEvent;

public class PermissionsChangedEvent extends
        GwtEvent<PermissionsChangedHandler> {

	public static final Type<PermissionsChangedHandler> TYPE = new Type<PermissionsChangedHandler>();

	public Type<PermissionsChangedHandler> getAssociatedType() {
		return TYPE;
	}

	protected void dispatch(final PermissionsChangedHandler handler) {
		handler.handlePermissionsChanged(this);
	}

}
